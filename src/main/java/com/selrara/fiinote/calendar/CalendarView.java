package com.selrara.fiinote.calendar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.DateFormatter;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The month grid: a row of weekday names and six weeks, or only the week of the selected day in
 * the compact layout. Today is in the today colour, the selected day on a disc of the theme
 * colour; a dot under a day marks notes, a second one alarms. A tap selects a day, a tap on the
 * selected day opens it, a long press opens the context menu. While AppSettings.previewBitmap is
 * set (a neighbouring month drawn during a page pull), that picture is drawn instead.
 */
public final class CalendarView extends View implements Runnable, ValueAnimator.AnimatorUpdateListener {
	public boolean animating;

	private final CalendarActivity activity;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int year, month, day;
	/** Per day of the month: bit 1 notes, bit 2 alarms. */
	private final int[] marks = new int[32];
	private boolean compact;
	/** Shown part of the grid during the layout animation, from 0 (compact) to 1 (full). */
	private float expansion = 1;
	private int pressedDay;
	private float downX, downY;
	private boolean longPressed;
	private final int touchSlop;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (CalendarActivity) context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The selected date; month is 1-based.
	 */
	public final void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month - 1;
		this.day = day;
	}

	/**
	 * The month shown; month is 0-based.
	 */
	public final void setMonth(int year, int month) {
		this.year = year;
		this.month = month;
		reload();
	}

	/**
	 * Reads again which days have notes and alarms.
	 */
	public final void reload() {
		fillMarks(year, month);
		requestLayout();
		invalidate();
	}

	private void fillMarks(int year, int month) {
		java.util.Arrays.fill(marks, 0);
		int days = daysIn(year, month);
		NoteFolder notes = NoteStorage.getNotesStore();
		NoteFolder archive = NoteStorage.getArchiveStore();
		for (int d = 1; d <= days; d++) {
			synchronized (NoteStorage.lock) {
				if (notes != null && notes.find(year, month, d).length > 0 || archive != null && archive.find(year, month, d).length > 0)
					marks[d] |= 1;
			}
			if (AlarmStore.getInstance() != null && AlarmStore.getInstance().getAlarms(year, month, d).length > 0)
				marks[d] |= 2;
		}
	}

	private static int daysIn(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Column of the first day of the month, counted from the first day of the week.
	 */
	private static int firstColumn(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
	}

	public final void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
		invalidate();
	}

	/**
	 * Switches between the full month and the week of the selected day.
	 */
	public final void toggleLayout() {
		compact = !compact;
		ValueAnimator a = compact ? ValueAnimator.ofFloat(1, 0) : ValueAnimator.ofFloat(0, 1);
		a.setDuration(200);
		a.addUpdateListener(this);
		animating = true;
		a.start();
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		expansion = (Float) animation.getAnimatedValue();
		if (animation.getAnimatedFraction() >= 1)
			animating = false;
		requestLayout();
		invalidate();
	}

	private float headerHeight() {
		return 24 * AppSettings.scale;
	}

	private float rowHeight() {
		return 40 * AppSettings.scale;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int rows = 1 + (int) (5 * expansion + 0.5f);
		setMeasuredDimension(width, (int) (headerHeight() + rows * rowHeight()));
	}

	private int weekOfSelected() {
		return (firstColumn(year, month) + day - 1) / 7;
	}

	/**
	 * The first week drawn: the selected one in the compact layout, moving up while it opens.
	 */
	private int shownWeek() {
		return (int) (weekOfSelected() * (1 - expansion));
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (AppSettings.previewBitmap != null) {
			canvas.drawBitmap(AppSettings.previewBitmap, 0, 0, null);
			return;
		}
		drawMonth(canvas, year, month, true);
	}

	private void drawMonth(Canvas canvas, int year, int month, boolean withSelection) {
		float cellWidth = getWidth() / 7f;
		float header = headerHeight();
		float rowHeight = rowHeight();
		int first = firstColumn(year, month);
		int days = daysIn(year, month);
		int firstRow = withSelection ? shownWeek() : 0;

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * AppSettings.scale);
		paint.setColor(ThemePaints.gridColor);
		String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
		int firstDay = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = 0; i < 7; i++)
			canvas.drawText(names[(firstDay - 1 + i) % 7 + 1], cellWidth * (i + 0.5f), header - 6 * AppSettings.scale, paint);

		paint.setTextSize(16 * AppSettings.scale);
		float dot = 2.5f * AppSettings.scale;
		for (int d = 1; d <= days; d++) {
			int cell = first + d - 1;
			int row = cell / 7 - firstRow;
			if (row < 0)
				continue;
			float cx = cellWidth * (cell % 7 + 0.5f);
			float top = header + row * rowHeight;
			if (top >= getHeight())
				break;
			float cy = top + rowHeight / 2;
			boolean selected = withSelection && d == day;
			if (selected) {
				paint.setColor(activity.themeColor);
				canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.42f, paint);
			}
			if (selected)
				paint.setColor(0xFFFFFFFF);
			else if (DateFormatter.isToday(year, month, d))
				paint.setColor(AppSettings.getInstance(null).todayColor);
			else
				paint.setColor(ThemePaints.defaultColor);
			canvas.drawText(String.valueOf(d), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
			int m = marks[d];
			if ((m & 1) != 0) {
				paint.setColor(AppSettings.accentColor);
				canvas.drawCircle(cx - ((m & 2) != 0 ? 2 * dot : 0), top + rowHeight - 2 * dot, dot, paint);
			}
			if ((m & 2) != 0) {
				paint.setColor(AppSettings.getInstance(null).todayColor);
				canvas.drawCircle(cx + ((m & 1) != 0 ? 2 * dot : 0), top + rowHeight - 2 * dot, dot, paint);
			}
		}
	}

	/**
	 * Draws another month (month 0-based) into a picture of this view's size, reusing reuse when
	 * it fits; null while the view has no size.
	 */
	public final Bitmap renderMonth(Bitmap reuse, int year, int month) {
		if (getWidth() <= 0 || getHeight() <= 0)
			return null;
		Bitmap b = reuse != null && reuse.getWidth() == getWidth() && reuse.getHeight() == getHeight() ? reuse : Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		b.eraseColor(0);
		int[] saved = marks.clone();
		fillMarks(year, month);
		drawMonth(new Canvas(b), year, month, false);
		System.arraycopy(saved, 0, marks, 0, marks.length);
		return b;
	}

	private int dayAt(float x, float y) {
		if (y < headerHeight() || getWidth() == 0)
			return 0;
		int row = (int) ((y - headerHeight()) / rowHeight());
		row += shownWeek();
		int col = (int) (x * 7 / getWidth());
		int d = row * 7 + col - firstColumn(year, month) + 1;
		return d >= 1 && d <= daysIn(year, month) ? d : 0;
	}

	public final void selectDay(int day) {
		this.day = day;
		activity.controller.selectDay(day);
		invalidate();
	}

	/**
	 * Opens the first note of the selected day; without one, create makes a note dated that day.
	 */
	public final void openSelectedDate(boolean create) {
		NoteFolder store = NoteStorage.getNotesStore();
		NoteEntry entry = null;
		synchronized (NoteStorage.lock) {
			NoteEntry[] notes = store.find(year, month, day);
			if (notes.length > 0) {
				entry = notes[0];
			} else if (create) {
				entry = store.createNote(activity, null, null, 0);
				store.findAt(entry.fileName, year, month, day);
				store.save(activity);
			}
		}
		if (entry != null)
			activity.openEditor(entry.fileName);
	}

	public final void showSettings() {
		activity.controller.showSettings();
	}

	/**
	 * Drops a press in progress, so neither a tap nor a long press follows.
	 */
	public final void cancelGesture() {
		removeCallbacks(this);
		pressedDay = 0;
	}

	/**
	 * The long press: selects the day and opens the context menu.
	 */
	@Override
	public final void run() {
		if (pressedDay == 0)
			return;
		longPressed = true;
		if (pressedDay != day)
			selectDay(pressedDay);
		pressedDay = 0;
		activity.openContextMenu(this);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			longPressed = false;
			pressedDay = dayAt(downX, downY);
			if (pressedDay != 0)
				postDelayed(this, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)
				cancelGesture();
			return true;
		case MotionEvent.ACTION_UP:
			int d = pressedDay;
			cancelGesture();
			if (d != 0 && !longPressed) {
				if (d == day)
					openSelectedDate(true);
				else
					selectDay(d);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			cancelGesture();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
