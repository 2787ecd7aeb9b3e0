/*
 * Holds the display and reading preferences as one loaded instance, and derives from them the
 * static patterns that other code formats dates with. load reads formats.dat through the inherited
 * load(context, file), publishes the instance, then runs reapply, which rebuilds every static
 * pattern from a locale tag and a date-format index. Each static setter changes one field and
 * rewrites the whole file, and does nothing while no instance is loaded. parseBytes and toBytes
 * share one field order after a leading zero byte, so a field added to one must go into the other
 * at the same position.
 */
package com.selrara.fiinote.storage;

import android.content.Context;
import android.text.format.DateFormat;

import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The display formats (date patterns, 12 or 24 hours, first weekday), the colours of the built-in
 * categories, the calendar template and the reading and touch delays, kept in fiinote/formats.dat.
 * The static patterns follow the chosen locale and date format; see reapply.
 */
public final class AppFormats extends BaseState {
	/**
	 * Null until load succeeds, and again after reset or a failed load; get() then returns null
	 * and every static setter is a no-op.
	 */
	private static AppFormats instance;

	/** The chosen date pattern (one of AppSettings.dateFormats), null for the locale's. */
	public static String datePattern;
	/** Patterns for android.text.format.DateFormat. */
	public static CharSequence dateFormat = "yyyy-MM-dd";
	public static CharSequence dayFormat = "MM-dd";
	public static CharSequence monthFormat = "yyyy-MM";
	public static CharSequence monthTitleFormat = "yyyy MMMM";
	public static java.text.DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/** Language tag of the formats, null for the default locale. */
	public String locale;
	/** Index into AppSettings.dateFormats, -1 for the locale's pattern. */
	public int format;
	/** 1 when the pattern puts the day before the month. */
	public int dateOrder;
	public int firstDayOfWeek;
	public boolean use12Hour;
	public int themeIndex;
	public int styleIndex;
	public int sizeIndex;
	public boolean metaDisabled;
	public int secretColor;
	public int todoColor;
	public int bookmarkColor;
	public int calendarColor;
	public int accentColor;
	/** Key of the calendar's template. */
	public String templateName;
	public boolean fakeBold;
	public int longPressDelay;
	public int commitDelay;
	public int actionButton;
	public int autoScrollSpeed;
	public int scrollPageDelay;
	public int recordCount;

	public static AppFormats get() {
		return instance;
	}

	public static AppFormats getInstance() {
		return get();
	}

	/**
	 * Reads formats.dat unless it is loaded already and reload is not set; a missing file gives
	 * the defaults. False when the file can't be read.
	 */
	public static boolean load(Context context, boolean reload) {
		// Without reload, a second call keeps the fields already in memory, so a file changed
		// since the first load is not read again.
		if (instance != null && !reload)
			return true;
		AppFormats formats = new AppFormats();
		// On failure the previous instance is dropped as well, not kept.
		if (!formats.load(context, new File(StoragePaths.getFiinoteDir() + "formats.dat"))) {
			instance = null;
			return false;
		}
		// instance is published before reapply because reapply reads use12Hour and writes
		// dateOrder through it.
		instance = formats;
		reapply(context, formats.locale, formats.format);
		return true;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Sets the static patterns for a locale (null: the default one) and a date format index.
	 */
	public static void reapply(Context context, String locale, int format) {
		Locale loc = locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale);
		// An index outside dateFormats, such as the default -1, means the locale's own pattern;
		// index 1 gives "MM/dd/yyyy".
		datePattern = format >= 0 && format < AppSettings.dateFormats.length ? AppSettings.dateFormats[format] : null;
		// getBestDateTimePattern arranges the requested fields the way the locale writes them, so
		// "yyyyMMdd" becomes that locale's order of year, month and day.
		dateFormat = datePattern != null ? datePattern : DateFormat.getBestDateTimePattern(loc, "yyyyMMdd");
		dayFormat = DateFormat.getBestDateTimePattern(loc, "MMdd");
		monthFormat = DateFormat.getBestDateTimePattern(loc, "yyyyMM");
		monthTitleFormat = DateFormat.getBestDateTimePattern(loc, "yyyyMMMM");
		// The time is appended to the date pattern: with use12Hour, "yyyy-MM-dd" becomes
		// "yyyy-MM-dd h:mm a"; with no instance loaded, 24-hour time is used.
		dateTimeFormat = new SimpleDateFormat(dateFormat + (instance != null && instance.use12Hour ? " h:mm a" : " HH:mm"), loc);
		if (instance != null) {
			String pattern = dateFormat.toString();
			// Compares the first 'd' with the first 'M': "dd/MM/yyyy" gives 0 < 3, so 1;
			// "MM/dd/yyyy" gives 3 > 0, so 0. A pattern without 'd' has index -1 and counts as
			// day-first.
			instance.dateOrder = pattern.indexOf('d') < pattern.indexOf('M') ? 1 : 0;
		}
		// AppSettings rebuilds its java.text formats from Locale.getDefault(), not from the locale
		// passed here.
		AppSettings.reloadLocale();
	}

	public static String format(Date date) {
		// Uses the current static pattern, so the same date can format differently after reapply.
		return DateFormat.format(dateFormat, date).toString();
	}

	/**
	 * The label of an untitled note: its date, and from the second note of a day on its number.
	 * Example: index 1 gives "2024-03-05 (2)".
	 */
	public static String formatLabel(long date, int index) {
		String label = format(new Date(date));
		// index is zero-based: 0 or below gives the plain date, and the number shown is index + 1.
		return index > 0 ? label + " (" + (index + 1) + ")" : label;
	}

	/**
	 * Writes every field, not only the changed one; with no instance, nothing is written.
	 */
	private static void store() {
		if (instance != null)
			instance.save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "formats.dat", "formats");
	}

	public static void saveFlag(Context context, boolean metaDisabled) {
		if (instance != null) {
			instance.metaDisabled = metaDisabled;
			store();
		}
	}

	public static void saveSizeIndex(Context context, int index) {
		if (instance != null) {
			instance.sizeIndex = index;
			store();
		}
	}

	public static void saveSpinnerIndex(Context context, int index) {
		if (instance != null) {
			instance.themeIndex = index;
			store();
		}
	}

	public static void saveStyleIndex(Context context, int index) {
		if (instance != null) {
			instance.styleIndex = index;
			store();
		}
	}

	public static void setSecretColor(Context context, int color) {
		if (instance != null) {
			instance.secretColor = color;
			store();
		}
	}

	public static void setTodoColor(Context context, int color) {
		if (instance != null) {
			instance.todoColor = color;
			store();
		}
	}

	public static void setBookmarkColor(Context context, int color) {
		if (instance != null) {
			instance.bookmarkColor = color;
			store();
		}
	}

	public static void setCalendarColor(Context context, int color) {
		if (instance != null) {
			instance.calendarColor = color;
			store();
		}
	}

	public static void setCalendarTemplate(Context context, String template) {
		if (instance != null) {
			instance.templateName = template;
			store();
		}
	}

	public static void setAutoScrollDelay(Context context, int delay) {
		if (instance != null) {
			instance.scrollPageDelay = delay;
			store();
		}
	}

	public static void setAutoScrollSpeed(Context context, int speed) {
		if (instance != null) {
			instance.autoScrollSpeed = speed;
			store();
		}
	}

	// ---- file ----

	@Override
	protected final void reset(Context context) {
		locale = null;
		format = -1;
		firstDayOfWeek = 0;
		// Without a context the default is 24-hour time; otherwise it follows the device's 24-hour
		// setting.
		use12Hour = context != null && !DateFormat.is24HourFormat(context);
		themeIndex = styleIndex = sizeIndex = 0;
		metaDisabled = false;
		// All five category colours start with the same value.
		secretColor = todoColor = bookmarkColor = calendarColor = accentColor = 0xFF28A1CF;
		templateName = null;
		fakeBold = false;
		longPressDelay = 500;
		commitDelay = 1000;
		actionButton = 500;
		autoScrollSpeed = 100;
		scrollPageDelay = 480;
		recordCount = 0;
	}

	@Override
	protected final void parseBytes(Context context, byte[] data) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		byte[] buf = new byte[8];
		// The leading byte is a format marker: only 0 is accepted, and an empty array, whose read
		// gives -1, fails here too.
		if (in.read() != 0)
			throw new IOException();
		locale = FileUtils.readString(in, buf);
		format = FileUtils.readInt(in, buf);
		firstDayOfWeek = FileUtils.readInt(in, buf);
		// Booleans take one byte each, 1 for true; any other value, including the end of the data,
		// reads as false.
		use12Hour = in.read() == 1;
		themeIndex = FileUtils.readInt(in, buf);
		styleIndex = FileUtils.readInt(in, buf);
		sizeIndex = FileUtils.readInt(in, buf);
		metaDisabled = in.read() == 1;
		secretColor = FileUtils.readInt(in, buf);
		todoColor = FileUtils.readInt(in, buf);
		bookmarkColor = FileUtils.readInt(in, buf);
		calendarColor = FileUtils.readInt(in, buf);
		accentColor = FileUtils.readInt(in, buf);
		templateName = FileUtils.readString(in, buf);
		fakeBold = in.read() == 1;
		longPressDelay = FileUtils.readInt(in, buf);
		commitDelay = FileUtils.readInt(in, buf);
		actionButton = FileUtils.readInt(in, buf);
		autoScrollSpeed = FileUtils.readInt(in, buf);
		scrollPageDelay = FileUtils.readInt(in, buf);
		// Fields are read in exactly the order toBytes writes them; changing one side alone shifts
		// every later field.
		recordCount = FileUtils.readInt(in, buf);
	}

	@Override
	protected final byte[] toBytes() {
		// 256 is only the starting buffer size; the stream grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(256);
		byte[] buf = new byte[8];
		out.write(0);
		// Exceptions are swallowed, and the method returns whatever bytes were written up to that
		// point.
		try {
			FileUtils.writeString(out, locale, buf);
			FileUtils.writeInt(out, format, buf);
			FileUtils.writeInt(out, firstDayOfWeek, buf);
			out.write(use12Hour ? 1 : 0);
			FileUtils.writeInt(out, themeIndex, buf);
			FileUtils.writeInt(out, styleIndex, buf);
			FileUtils.writeInt(out, sizeIndex, buf);
			out.write(metaDisabled ? 1 : 0);
			FileUtils.writeInt(out, secretColor, buf);
			FileUtils.writeInt(out, todoColor, buf);
			FileUtils.writeInt(out, bookmarkColor, buf);
			FileUtils.writeInt(out, calendarColor, buf);
			FileUtils.writeInt(out, accentColor, buf);
			FileUtils.writeString(out, templateName, buf);
			out.write(fakeBold ? 1 : 0);
			FileUtils.writeInt(out, longPressDelay, buf);
			FileUtils.writeInt(out, commitDelay, buf);
			FileUtils.writeInt(out, actionButton, buf);
			FileUtils.writeInt(out, autoScrollSpeed, buf);
			FileUtils.writeInt(out, scrollPageDelay, buf);
			FileUtils.writeInt(out, recordCount, buf);
		} catch (Exception e) {
		}
		return out.toByteArray();
	}
}
