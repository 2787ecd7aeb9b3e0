/*
 * Builds the RemoteViews for the app's home-screen note widgets and pushes them through
 * AppWidgetManager. updateWidgets sets up storage, settings and a LockStore once per call, drops
 * ids that no provider still lists, then picks a NoteEntry for each widget from targetKey, the
 * slot's saved note or the current folder. It then uses buildDetailViews when the slot's layout is
 * R.layout.widget_detail and buildWidgetViews otherwise. Both size the holder views and call
 * fillPreview, which sets the customPanel background and draws the note text into
 * widget_preview_image; the detail layout also gets a title, a page counter and button
 * PendingIntents.
 */
package com.selrara.fiinote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.util.HashMap;

public final class WidgetRenderer {

	/**
	 * Returns a 1x1 ARGB_8888 bitmap erased to one color, so a plain color can be sent to the
	 * widget as an image through RemoteViews.
	 */
	private static Bitmap createColorBitmap(int color) {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Draws text in black into a bitmap that is renderWidths[style] pixels wide, with its height
	 * scaled to the widget's aspect ratio; it is used only for the load-failure message in
	 * buildWidgetViews.
	 */
	private static Bitmap renderTextBitmap(SpannableStringBuilder text, int style, float fontScale,
			int widgetWidth, int widgetHeight) {
		int fontColor = 0xff000000;
		// Text is enlarged by the same factor as the bitmap is wider than the widget: with
		// renderWidths[style]=600 and a 300x200 widget, the bitmap is 600x400 and scale is
		// fontScale*2.
		float scale = fontScale * WidgetConfigure.renderWidths[style] / widgetWidth;
		Bitmap bitmap = null;
		try {
			// Allocation can throw, for example OutOfMemoryError; the caller then gets null and
			// leaves the preview image unset.
			bitmap = Bitmap.createBitmap(WidgetConfigure.renderWidths[style],
					WidgetConfigure.renderWidths[style] * widgetHeight / widgetWidth, Bitmap.Config.ARGB_8888);
		} catch (Throwable t) {
			return bitmap;
		}

		Canvas canvas = new Canvas(bitmap);
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTextSize(scale * (22 * AppSettings.density));
		paint.setColor(fontColor);
		paint.linkColor = AppSettings.get(null).linkColor;

		// The layout width equals the bitmap width, so lines wrap at the bitmap's right edge.
		MyStaticLayout.newStaticLayout(text, paint, WidgetConfigure.renderWidths[style], Layout.Alignment.ALIGN_NORMAL, 1.0f,
				0.0f, true, false).draw(canvas);
		return bitmap;
	}

	/**
	 * Sets the customPanel background and the widget_preview_image content for one entry, and
	 * returns the flag that buildDetailViews uses to pick light or dark text and icons;
	 * folderPrefix is prepended to the text only when the document has hasFontFile set, and padH
	 * is passed through to NoteRenderer.
	 */
	private static boolean fillPreview(Context context, LockStore priList, RemoteViews views, NoteEntry entry,
			String folderPrefix, WidgetSettings slot, int widgetWidth, int widgetHeight, int padH,
			float fontScale, int style) {
		int bgColor = 0;
		boolean italic = false;
		String fontFile = null;
		int fontScaleIndex = 0;

		NoteDocument document = NoteDocument.loadFromInfo(entry, -1, false, false);
		// Labelled block, so each background branch that succeeds can jump past the plain-color
		// fallback at the end with break background.
		background:
		if (document == null && slot.useDefault) {
			views.setImageViewResource(R.id.customPanel, R.drawable.widget_background);
		} else {
			// With useDefault the values come from the document's getters; with transparent,
			// bgColor stays 0 and fontFile stays null, so control reaches the transparent fallback
			// below; otherwise the slot's own fields supply them.
			if (slot.useDefault) {
				bgColor = document.getTextColor();
				italic = document.isItalic();
				fontFile = document.getFontFamily();
				fontScaleIndex = document.getFontSize();
			} else if (slot.transparent) {
				bgColor = 0;
			} else {
				bgColor = slot.bgColor;
				italic = slot.invert;
				fontFile = slot.bgUrl;
				fontScaleIndex = slot.bgType;
			}

			if (fontFile != null) {
				// A leading '/' names one of the built-in backgrounds
				if (fontFile.charAt(0) == '/') {
					// The character after '/' selects a packaged drawable; a character not listed
					// leaves customPanel unchanged, and the break still skips the fallback.
					char special = fontFile.charAt(1);
					// When the flag is set, the packaged drawable is not used and a plain color is
					// shown instead.
					if (italic) {
						// Tests only the alpha byte: 0x00ffffff has alpha 0 and gets the
						// transparent drawable, while 0x80ffffff gets a color bitmap.
						if ((bgColor & 0xff000000) == 0) {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.transparent);
						} else {
							views.setImageViewBitmap(R.id.customPanel, createColorBitmap(bgColor));
						}
					} else {
						if (special == '1') {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.abc_ic_search_api_material);
						} else if (special == '2') {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.abc_ic_menu_share_mtrl_alpha);
						} else if (special == '3') {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.abc_ic_star_black_36dp);
						} else if (special == '4') {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.abc_ic_star_half_black_16dp);
						} else if (special == '5') {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.abc_ic_star_half_black_48dp);
						} else if (special == '6') {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.abc_item_background_holo_dark);
						} else if (special == '7') {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.abc_ic_menu_paste_mtrl_am_alpha);
						} else if (special == '8') {
							views.setImageViewResource(R.id.customPanel, R.drawable.widget_background_alt);
						} else if (special == '9') {
							views.setImageViewResource(R.id.customPanel, R.drawable.widget_background);
						} else if (special == 'a') {
							views.setImageViewResource(R.id.customPanel,
									R.drawable.abc_ic_menu_selectall_mtrl_alpha);
						}
					}
					break background;
				} else if (fontScaleIndex == 4 || !slot.useDefault) {
					if (new File(StoragePaths.getBackgroundDir() + fontFile).exists()) {
						// A nonzero storage state lets the launcher load the image straight from
						// the background directory.
						if (StoragePaths.getStorageState() != 0) {
							views.setImageViewUri(R.id.customPanel, Uri.parse(StoragePaths.getBackgroundDir()
									+ fontFile));
						} else {
							// Copy the image to a readable place before handing its path to the launcher
							File background = new File(StoragePaths.getTempFile(), fontFile);
							// An existing temp copy with the same name is reused without copying
							// again.
							if (!background.exists()) {
								StoragePaths.getTempFile().mkdirs();
								FileUtils.prepareDir(StoragePaths.getTempFile());
								try {
									FileUtils.copyFile(new File(StoragePaths.getBackgroundDir() + fontFile),
											background, true);
								} catch (Exception e) {
								}
							}
							views.setImageViewUri(R.id.customPanel, Uri.parse(background.getAbsolutePath()));
						}
						break background;
					}
				}
			}

			// Plain-color fallback, using the same alpha-byte rule as above.
			if ((bgColor & 0xff000000) == 0) {
				views.setImageViewResource(R.id.customPanel, R.drawable.transparent);
			} else {
				views.setImageViewBitmap(R.id.customPanel, createColorBitmap(bgColor));
			}
		}

		// Text is drawn only for a loaded, unencrypted document whose folder has no record in
		// priList; in every other case the preview is cleared at the end of the method.
		if (document != null && !document.encrypted && !hasPageEntry(priList, entry.folder)) {
			FiiSpannableStringBuilder text = document.text;
			if (text != null) {
				// Caps the text at 10000 characters before layout, so a 25000-character note is
				// rendered from its first 10000.
				int maxChars = 10000;
				if (text.length() > maxChars) {
					text = (FiiSpannableStringBuilder) text.subSequence(0, maxChars);
				}
			}

			if (document.hasFontFile) {
				if (folderPrefix != null && folderPrefix.length() > 0) {
					// If there is no text, the prefix alone becomes the text; otherwise the prefix
					// and a newline go in front of it.
					if (text == null) {
						text = new FiiSpannableStringBuilder(folderPrefix);
					} else {
						text.insert(0, folderPrefix + "\n");
					}
				}
			}

			// Same scale rule as renderTextBitmap; the bitmap height also keeps the widget's
			// aspect ratio.
			float scale = WidgetConfigure.renderWidths[style] * fontScale / widgetWidth;
			Bitmap bitmap = NoteRenderer.renderTextBitmap(context, document, text,
					WidgetConfigure.renderWidths[style],
					WidgetConfigure.renderWidths[style] * widgetHeight / widgetWidth,
					padH, scale, slot.useDefault ? document.isItalic() : slot.invert);
			// A null bitmap from NoteRenderer clears the preview to the transparent drawable
			// instead of leaving an older image in place.
			if (bitmap != null) {
				views.setImageViewBitmap(R.id.widget_preview_image, bitmap);
			} else {
				views.setImageViewResource(R.id.widget_preview_image, R.drawable.transparent);
			}

			return slot.useDefault ? document.isItalic() : slot.invert;
		}

		views.setImageViewResource(R.id.widget_preview_image, R.drawable.transparent);
		// When no text was drawn, the flag still comes from the document if one loaded; under
		// useDefault with no document it is false.
		return slot.useDefault ? (document != null && document.isItalic()) : slot.invert;
	}

	/**
	 * Builds the key pair used by priList.lookup: the special "##calendar/" path maps to itself
	 * with an empty note name, and any other path maps to its store's prefix plus the name with
	 * the folder stripped. It returns true when the lookup finds a record.
	 */
	private static boolean hasPageEntry(LockStore priList, String folderPath) {
		String pageKey;
		String noteName;
		if ("##calendar/".equals(folderPath)) {
			pageKey = "##calendar/";
			noteName = "";
		} else {
			pageKey = NoteStorage.storeForPath(folderPath).getPrefix();
			noteName = NoteStorage.stripFolder(folderPath);
		}
		return priList.lookup(pageKey, noteName) != null;
	}

	/**
	 * Builds the detail layout. Every activity PendingIntent here uses request code 0 with
	 * FLAG_UPDATE_CURRENT. PendingIntent matching ignores extras but compares component and data
	 * URI, so openHome, openEntry, createNew and the others stay distinct.
	 */
	private static RemoteViews buildDetailViews(Context context, LockStore priList, NoteEntry entry,
			int widgetId, WidgetSettings slot) {
		RemoteViews views = new RemoteViews(context.getPackageName(), WidgetConfigure.sizeTypeIds[slot.type]);

		Intent openHome = new Intent(context, FiiNote.class);
		openHome.putExtra("RUN_SELF", true);
		openHome.setData(Uri.parse("fiinote_open://0"));
		openHome.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent openHomePending = PendingIntent.getActivity(context, 0, openHome,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		PendingIntent openPending;
		if (entry != null) {
			Intent openEntry = new Intent(context, FiiNote.class);
			openEntry.putExtra("RUN_SELF", true);
			openEntry.setData(Uri.parse("fiinote_open://" + entry.fileName));
			openEntry.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			openPending = PendingIntent.getActivity(context, 0, openEntry,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			Intent openGeneric = new Intent(context, FiiNote.class);
			openGeneric.putExtra("RUN_SELF", true);
			openGeneric.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			openPending = PendingIntent.getActivity(context, 0, openGeneric,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		// Inner size in pixels. With density 2, width 400, height 300 and heightOffsets[type] 30,
		// this gives widgetWidth 380 and widgetHeight 300-80=220, and the holder height is set to
		// 220+20=240.
		int widgetWidth = (int) (slot.width - 10 * AppSettings.density);
		int widgetHeight = (int) (slot.height - (10 + WidgetConfigure.heightOffsets[slot.type])
				* AppSettings.density);
		views.setInt(R.id.widget_size_holder, "setMinWidth", slot.width);
		views.setInt(R.id.widget_size_holder, "setMaxWidth", slot.width);
		views.setInt(R.id.widget_size_holder, "setMinHeight", widgetHeight + (int) (10 * AppSettings.density));
		views.setInt(R.id.widget_size_holder, "setMaxHeight", widgetHeight + (int) (10 * AppSettings.density));

		// The custom view is pinned to the full slot size, while the holder uses the reduced
		// height.
		views.setInt(R.id.custom, "setMinWidth", slot.width);
		views.setInt(R.id.custom, "setMaxWidth", slot.width);
		views.setInt(R.id.custom, "setMinHeight", slot.height);
		views.setInt(R.id.custom, "setMaxHeight", slot.height);
		views.setOnClickPendingIntent(R.id.widget_preview_image, openPending);

		boolean italic = false;
		// Transparent is honored only when the slot overrides the defaults; in that case the
		// method returns early, hiding the title and buttons and leaving them with no click
		// intents.
		boolean hideNote = !slot.useDefault && slot.transparent;

		try {
			if (entry == null) {
				views.setTextViewText(R.id.title_text, "");
				views.setTextViewText(R.id.widget_page_number, "");
				views.setImageViewResource(R.id.customPanel, R.drawable.widget_background);
				views.setImageViewResource(R.id.widget_preview_image, R.drawable.transparent);
			} else {
				// Passes no folder prefix and a padding of 10; the returned flag drives the color
				// scheme below.
				italic = fillPreview(context, priList, views, entry, null, slot, widgetWidth,
						widgetHeight, 10, slot.scale, slot.type);
				if (hideNote) {
					views.setViewVisibility(R.id.title_text, View.GONE);
					views.setViewVisibility(R.id.widget_pin_button, View.GONE);
					views.setViewVisibility(androidx.loader.R.id.tag_unhandled_key_event_manager, View.GONE);
					return views;
				}

				// The title reads folderDisplayName/label followed by two spaces and the
				// change_label string. The label is replaced by the all_pages string when
				// hasPageEntry is true.
				String suffix = context.getString(R.string.change_label);
				String displayName = NoteStorage.folderDisplayName(context, NoteStorage.folderOf(entry))
						+ "/"
						+ (hasPageEntry(priList, entry.folder) ? context.getString(R.string.all_pages)
								: entry.getLabel(true)) + "  " + suffix;
				SpannableStringBuilder styledName = new SpannableStringBuilder(displayName);
				// Both spans cover exactly the last suffix.length() characters, so only the
				// change_label suffix is underlined and colored.
				styledName.setSpan(new UnderlineSpan(), styledName.length() - suffix.length(),
						styledName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				int suffixColor = 0xff28a1cf;
				styledName.setSpan(new ForegroundColorSpan(suffixColor), styledName.length() - suffix.length(),
						styledName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				views.setTextViewText(R.id.title_text, styledName);

				String store = NoteStorage.folderOf(entry);
				NoteFolder noteFolder = NoteStorage.storeForPath(entry.folder);
				noteFolder.refresh();
				int noteCount = noteFolder.getNoteCount(store);
				// Shows a 1-based position, for example index 2 of 5 as "3   /   5"; an indexOf
				// result of -1 shows as 0.
				views.setTextViewText(R.id.widget_page_number, (noteFolder.indexOf(store, entry.fileName) + 1) + "   /   " + noteCount);
				noteFolder.refresh();
			}
		} catch (Throwable t) {
			Log.d("FreeNote", FileUtils.describe(t));
			views.setImageViewResource(R.id.customPanel, R.drawable.abc_ic_menu_share_mtrl_alpha);
			views.setTextViewText(R.id.title_text, context.getString(R.string.load_failed));
		}

		// Reached only when hideNote is false, so these three views are always visible in a
		// returned detail layout.
		views.setViewVisibility(R.id.title_text, View.VISIBLE);
		views.setViewVisibility(R.id.widget_pin_button, View.VISIBLE);
		views.setViewVisibility(androidx.loader.R.id.tag_unhandled_key_event_manager, View.VISIBLE);

		// A true flag gives light grey text (0xffcccccc) and the dark icon set; false gives dark
		// grey text (0xff333333) and the light icon set.
		if (italic) {
			views.setTextColor(R.id.title_text, 0xffcccccc);
			views.setTextColor(R.id.widget_page_number, 0xffcccccc);
			views.setImageViewResource(androidx.loader.R.id.text, R.drawable.abc_btn_default_mtrl_shape);
			views.setImageViewResource(androidx.loader.R.id.tag_unhandled_key_listeners, R.drawable.ic_sort_dark);
			views.setImageViewResource(androidx.loader.R.id.text2,
					androidx.core.R.drawable.notification_bg_normal_pressed);
		} else {
			views.setTextColor(R.id.title_text, 0xff333333);
			views.setTextColor(R.id.widget_page_number, 0xff333333);
			views.setImageViewResource(androidx.loader.R.id.text, R.drawable.abc_btn_radio_material);
			views.setImageViewResource(androidx.loader.R.id.tag_unhandled_key_listeners, R.drawable.ic_sort_light);
			views.setImageViewResource(androidx.loader.R.id.text2,
					androidx.loader.R.drawable.notification_icon_background);
		}

		views.setOnClickPendingIntent(androidx.loader.R.id.text, openHomePending);

		Intent createNew = new Intent(context, FiiNote.class);
		createNew.putExtra("RUN_SELF", true);
		createNew.setData(Uri.parse("fiinote_open://1"));
		createNew.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		views.setOnClickPendingIntent(androidx.loader.R.id.tag_unhandled_key_listeners,
				PendingIntent.getActivity(context, 0, createNew, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		// The browse, pin, notify, share and settings actions are wired only when there is an
		// entry.
		if (entry != null) {
			Intent browse = new Intent(context, DelPage.class);
			browse.setData(Uri.parse("fiinote_widget://" + entry.fileName + "/" + widgetId));
			browse.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			views.setOnClickPendingIntent(androidx.loader.R.id.text2,
					PendingIntent.getActivity(context, 0, browse, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			// The entry counts as pinned when the slot's saved note equals its fileName.
			views.setImageViewResource(R.id.widget_pin_button,
					(slot.note != null && slot.note.equals(entry.fileName)) ? R.drawable.widget_pinned : R.drawable.widget_unpinned);

			String packageName = context.getPackageName();
			Intent desktop = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
			desktop.setData(Uri.parse("fiinote_widget://" + entry.fileName + "/" + widgetId + "_"
					+ ((slot.note != null && slot.note.equals(entry.fileName)) ? "6" : "5")));
			desktop.setClassName(packageName, "com.selrara.fiinote.widget.WidgetProviderC44");
			views.setOnClickPendingIntent(R.id.widget_pin_button,
					PendingIntent.getBroadcast(context, 5, desktop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			Intent notification = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
			notification.setData(Uri.parse("fiinote_widget://" + entry.fileName + "/" + widgetId + "_7"));
			notification.setClassName(packageName, "com.selrara.fiinote.widget.WidgetProviderC44");
			views.setOnClickPendingIntent(R.id.widget_notify_button,
					PendingIntent.getBroadcast(context, 5, notification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			Intent share = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
			share.setData(Uri.parse("fiinote_widget://" + entry.fileName + "/" + widgetId + "_8"));
			share.setClassName(packageName, "com.selrara.fiinote.widget.WidgetProviderC44");
			views.setOnClickPendingIntent(R.id.widget_share_button,
					PendingIntent.getBroadcast(context, 5, share, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			// Tapping the title opens WidgetConfigure for this widget id.
			Intent settings = new Intent(context, WidgetConfigure.class);
			settings.setData(Uri.parse("fiinote_widget://" + widgetId));
			settings.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			views.setOnClickPendingIntent(R.id.title_text,
					PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}

		return views;
	}

	private static RemoteViews buildWidgetViews(Context context, LockStore priList, NoteEntry entry,
			WidgetSettings slot) {
		RemoteViews views = new RemoteViews(context.getPackageName(), WidgetConfigure.sizeTypeIds[slot.type]);

		Intent openIntent = new Intent(context, FiiNote.class);
		openIntent.putExtra("RUN_SELF", true);
		if (entry != null) {
			openIntent.setData(Uri.parse("fiinote_open://" + entry.fileName));
		} else {
			openIntent.setData(Uri.parse("fiinote_open://0"));
		}
		openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		int widgetWidth = (int) (slot.width - 10 * AppSettings.density);
		int widgetHeight = (int) (slot.height - (10 + WidgetConfigure.heightOffsets[slot.type])
				* AppSettings.density);
		views.setInt(R.id.widget_size_holder, "setMinWidth", slot.width);
		views.setInt(R.id.widget_size_holder, "setMaxWidth", slot.width);
		views.setInt(R.id.widget_size_holder, "setMinHeight", widgetHeight + (int) (10 * AppSettings.density));
		views.setInt(R.id.widget_size_holder, "setMaxHeight", widgetHeight + (int) (10 * AppSettings.density));

		try {
			if (entry == null) {
				views.setImageViewResource(R.id.customPanel, R.drawable.widget_background);
				views.setImageViewResource(R.id.widget_preview_image, R.drawable.transparent);
			} else {
				fillPreview(context, priList, views, entry, entry.getLabel(false), slot, widgetWidth,
						widgetHeight, 0, slot.scale, slot.type);
			}
		} catch (Throwable t) {
			views.setImageViewResource(R.id.customPanel, R.drawable.abc_ic_menu_share_mtrl_alpha);
			SpannableStringBuilder placeholder = new SpannableStringBuilder(
					context.getString(R.string.load_failed));
			Bitmap bitmap = renderTextBitmap(placeholder, slot.type, slot.scale, widgetWidth,
					widgetHeight);
			if (bitmap != null) {
				views.setImageViewBitmap(R.id.widget_preview_image, bitmap);
			}
		}

		// The click intent is attached after the try, so it is present even when rendering failed.
		views.setOnClickPendingIntent(R.id.widget_preview_image,
				PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return views;
	}

	/**
	 * Refreshes the given widget ids. startCheck skips the pruning of stale ids, and a non-null
	 * targetKey makes every widget show that note. The setup calls run in order before any view is
	 * built, and rc decides whether notes can be looked up at all.
	 */
	public static void updateWidgets(Context context, int[] appWidgetIds, boolean startCheck, String targetKey) {
		// The map exists only for this call, so the two-second rule below only skips an id that
		// appears again in the same array.
		HashMap<Integer, WidgetUpdateState> recentUpdates = new HashMap<Integer, WidgetUpdateState>();
		StoragePaths.initDirs(context);
		AppSettings.get(context);
		int rc = NoteStorage.initStorage(context, false);
		LockStore priList = new LockStore(context);
		priList.load(context);

		try {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			if (appWidgetIds != null) {
				// Forget ids that none of the widget providers knows any more
				if (appWidgetIds.length > 1 && !startCheck) {
					int[][] existingIds = new int[WidgetConfigure.providerComponents.length][];
					for (int t = 0; t < WidgetConfigure.providerComponents.length; t++) {
						existingIds[t] = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), WidgetConfigure.providerComponents[t].getClassName()));
					}

					for (int i = 0; i < appWidgetIds.length; i++) {
						boolean found = false;
						for (int t = 0; t < WidgetConfigure.providerComponents.length; t++) {
							if (existingIds[t] != null) {
								for (int j = 0; j < existingIds[t].length; j++) {
									if (existingIds[t][j] == appWidgetIds[i]) {
										found = true;
										break;
									}
								}
								if (found) break;
							}
						}

						// An id that no provider lists loses its saved settings and is set to -1
						// in the caller's array, which the loop below then skips.
						if (!found) {
							WidgetConfigure.removeSettings(context, appWidgetIds[i]);
							appWidgetIds[i] = -1;
						}
					}
				}

				for (int index = appWidgetIds.length - 1; index >= 0; index--) {
					if (appWidgetIds[index] == -1) continue;

					int widgetId = appWidgetIds[index];
					WidgetSettings slot = WidgetConfigure.loadSettings(context, widgetId);
					// A slot type of -1 means no usable settings, so that widget is left as it is.
					if (slot.type == -1) continue;

					NoteEntry entry;
					// A nonzero storage result leaves the entry null, which gives the stock
					// background and an empty preview.
					if (rc != 0) {
						entry = null;
					} else if (targetKey != null) {
						entry = NoteStorage.findNote(targetKey, null);
						if (entry == null) {
							entry = NoteStorage.storeForPath(AppSettings.currentFolder).findEntry(
									NoteStorage.stripFolder(AppSettings.currentFolder));
						}
					} else {
						// A saved note of "-1" follows the current folder; an empty or null note
						// uses AppSettings.openNoteName, and a failed lookup also falls back to
						// the current folder.
						if ("-1".equals(slot.note)) {
							entry = NoteStorage.storeForPath(AppSettings.currentFolder).findEntry(
									NoteStorage.stripFolder(AppSettings.currentFolder));
						} else {
							String path = (slot.note != null && slot.note.length() > 0) ? slot.note
									: AppSettings.openNoteName;
							entry = NoteStorage.findNote(path, null);
							if (entry == null) {
								entry = NoteStorage.storeForPath(AppSettings.currentFolder).findEntry(
										NoteStorage.stripFolder(AppSettings.currentFolder));
							}
						}
					}

					Log.d("FreeNote", "widget update....");
					if (entry != null) {
						// Skip repeated updates of the same page within two seconds
						WidgetUpdateState updateInfo = recentUpdates.get(widgetId);
						long now = System.currentTimeMillis();
						if (updateInfo != null && updateInfo.key.equals(entry.fileName)
								&& (now - updateInfo.time) < 2000) {
							Log.d("FreeNote", "ignore more updates");
							continue;
						}

						if (updateInfo == null) {
							updateInfo = new WidgetUpdateState();
							recentUpdates.put(widgetId, updateInfo);
						}
						updateInfo.key = entry.fileName;
						updateInfo.time = now;
					}

					// The layout resource chosen by the slot type decides which builder runs.
					if (WidgetConfigure.sizeTypeIds[slot.type] == R.layout.widget_detail) {
						manager.updateAppWidget(widgetId,
								buildDetailViews(context, priList, entry, widgetId, slot));
					} else {
						manager.updateAppWidget(widgetId,
								buildWidgetViews(context, priList, entry, slot));
					}
				}
			}
		} catch (Throwable t) {
		}
	}
}
