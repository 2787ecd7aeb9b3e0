/*
 * Draws the left part of the top bar and splits touches there into two zones. The part holds a
 * three-bar menu icon, a folder or view title, and the label of the current or selected note
 * beside it. The measured title width in titleWidth places both the label and the touch zones in
 * onDraw and accept(). For ordinary folders the title is computed once and kept until
 * resetTitleWidth() clears it. accept() records the zone, and setPressed() redraws so onDraw can
 * highlight it.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.commonviews.DrawUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.wallet.univer.R;

public class TitleTextView extends View implements PressFilter {
	private FiiNote activity;
	private float titleWidth;
	private String titleText;
	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	/**
	 * -1 none, 0 the menu icon and title, 1 the note label area.
	 */
	private int touchZone = -1;

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (FiiNote) context;
		setDrawingCacheEnabled(false);
	}

	/**
	 * Width of the label region right of the title. With a titled note it is the label text's
	 * width, at least 60 dp, capped by the space left; otherwise it is the space left, minus 20 dp
	 * when over 80 dp. For example, width 1000, titleWidth 200 and density 2 leave 750 px, so the
	 * result is 710.
	 */
	private float getTitleMaxWidth() {
		final float titleW;
		if (AppSettings.currentNote != null) {
			if (AppSettings.currentNote.title != null && AppSettings.currentNote.hasFontFile)
				titleW = Math.min(getWidth() - titleWidth - 14 * AppSettings.density - 11 * AppSettings.density, Math.max(ThemePaints.smallTextPaint.measureText("22.22 " + AppSettings.currentNote.title), 60 * AppSettings.density));
			else {
				titleW = getWidth() - titleWidth - 14 * AppSettings.density - 11 * AppSettings.density;
				if (titleW > 80 * AppSettings.density)
					return titleW - 20 * AppSettings.density;
			}
		} else
			titleW = 0;
		return titleW;
	}

	public final int getTouchZone() {
		return touchZone;
	}

	public final void setTypeface(Typeface typeface) {
		ThemePaints.smallTextPaint.setTypeface(typeface);
		ThemePaints.smallTextPaint.getFontMetrics(fontMetrics);
		invalidate();
	}


	@Override
	public final boolean accept(MotionEvent event) {
		touchZone = -1;
		// titleWidth stays 0 until a draw has measured the title, so touches are refused until
		// then.
		if (titleWidth == 0 || AppSettings.currentFolder == null)
			return false;
		// Trash folders offer only the title zone.
		if (NoteStorage.isTrashFolder(AppSettings.currentFolder)) {
			if (event.getX() < titleWidth + 14 * AppSettings.density) {
				touchZone = 0;
				return true;
			}
			return false;
		} else {
			if (event.getX() < titleWidth + 14 * AppSettings.density + 11 * AppSettings.density + getTitleMaxWidth()) {
				if (event.getX() < titleWidth + 14 * AppSettings.density)
					touchZone = 0;
				else
					touchZone = 1;
				return true;
			}
			return false;
		}
	}

	public final void refreshFontMetrics() {
		ThemePaints.smallTextPaint.getFontMetrics(fontMetrics);
	}

	public final void resetTitleWidth() {
		titleWidth = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bookmark and calculation views rebuild the title on every draw, so the appended result
		// stays current.
		if (AppSettings.currentNote != null && AppSettings.currentNote.displayMode > 0) {
			if (AppSettings.currentNote.displayMode == 1) {
				titleText = activity.getString(R.string.nav_menu_bookmarks);
			} else {
				titleText = FiiNote.getCalcTypeName(activity, AppSettings.currentNote.displayMode);
			}
			if (activity.calcResult != 0) {
				titleText += "(" + CalcBlockEditor.getNumberFormat().format(activity.calcResult) + ")";
			}
			titleWidth = ThemePaints.smallTextPaint.measureText(titleText);
		} else if (titleWidth == 0) {
			if (AppSettings.currentFolder == null) {
				// With no folder, nothing is drawn, not even the icon.
				titleText = null;
				return;
			}

			final String name = NoteStorage.stripFolder(AppSettings.currentFolder);
			if (!name.startsWith("$$") && NoteStorage.isUserFolder(name))
				titleText = NoteStorage.folderLabel(getContext(), AppSettings.currentFolder) + "(" + NoteStorage.storeForPath(AppSettings.currentFolder).getNoteCount(AppSettings.currentFolder) + ")";
			else
				titleText = NoteStorage.folderLabel(getContext(), AppSettings.currentFolder);
			titleWidth = ThemePaints.smallTextPaint.measureText(titleText);
			// Each fallback is tried while the title takes more than half of the width left after
			// the 25 dp of icon and gaps.
			if (titleWidth > (getWidth() - 14 * AppSettings.density - 11 * AppSettings.density) / 2) {
				if (!name.startsWith("$$") && NoteStorage.isUserFolder(name))
					titleText = NoteStorage.displayName(getContext(), name) + "(" + NoteStorage.storeForPath(AppSettings.currentFolder).getNoteCount(AppSettings.currentFolder) + ")";
				else
					titleText = NoteStorage.displayName(getContext(), name);
				titleWidth = ThemePaints.smallTextPaint.measureText(titleText);
				if (titleWidth > (getWidth() - 14 * AppSettings.density - 11 * AppSettings.density) / 2) {
					// Shorten long names to their first six characters and the last one
					titleText = NoteStorage.displayName(getContext(), name);
					// For example, "Groceries and more" becomes "Grocer...e". Names of 8 or fewer
					// characters stay whole, and the note count is dropped at this step.
					if (titleText.length() > 8)
						titleText = titleText.substring(0, 6) + "..." + titleText.substring(titleText.length() - 1);
					titleWidth = ThemePaints.smallTextPaint.measureText(titleText);
				}
			}
		}

		if (isPressed()) {
			if (touchZone == 1) {
				ThemePaints.fillPaint.setColor(ThemePaints.lineColor);
				// The zone 1 highlight is a band from 12 dp to 35 dp high over the label region.
				canvas.drawRect(titleWidth + (11 * AppSettings.density + 14 * AppSettings.density), 12 * AppSettings.density, titleWidth + 14 * AppSettings.density + 11 * AppSettings.density + getTitleMaxWidth(), 35 * AppSettings.density, ThemePaints.fillPaint);
			} else if (touchZone == 0) {
				ThemePaints.fillPaint.setColor(-1707887131);
				canvas.drawRect(0, 0, titleWidth + 14 * AppSettings.density, getHeight(), ThemePaints.fillPaint);
			}
		}

		ThemePaints.fillPaint.setColor(AppSettings.menuIconColor);
		final int top = getPaddingTop();
		final int bottom = getPaddingBottom();

		// Menu icon: three horizontal bars
		final float ww = 12 * AppSettings.density;
		// Each bar and each gap is a fifth of 12 dp, so bars starting at 0, 2 and 4 fifths fill
		// the 12 dp block that topa centers; at density 2 each fifth is 4.8 px.
		final float th = ww / 5;
		final float topa = (getHeight() + top - bottom - ww) / 2;

		canvas.drawRect(0, topa, 11 * AppSettings.density, topa + th, ThemePaints.fillPaint);
		canvas.drawRect(0, topa + 2 * th, 11 * AppSettings.density, topa + 3 * th, ThemePaints.fillPaint);
		canvas.drawRect(0, topa + 4 * th, 11 * AppSettings.density, topa + 5 * th, ThemePaints.fillPaint);

		// ascent is negative, so this centers the text between the paddings, raised by half a dp.
		final float baseline = (float) (getHeight() + top - bottom - fontMetrics.descent - fontMetrics.ascent) / 2f - AppSettings.density / 2;

		final NoteDocument currentNote = AppSettings.currentNote;

		// Black, or titleColor for an italic note, applies only with no edit mode, a selected item
		// and an open note; otherwise the theme default is used.
		final int textColor = activity.editMode == -1 && AppSettings.selectedItem != null && currentNote != null ? currentNote.isItalic() ? AppSettings.getInstance((Context) null).titleColor : Color.BLACK : ThemePaints.defaultColor;
		ThemePaints.smallTextPaint.setColor(textColor);
		canvas.drawText(titleText, 14 * AppSettings.density, baseline, ThemePaints.smallTextPaint);

		final int iconColor;

		float centerY = (float) (getHeight() + top - bottom - fontMetrics.descent - fontMetrics.ascent) / 2f;

		// With no edit mode and a selected item, that item's label is drawn; otherwise the open
		// note's label, or a placeholder when there is no note. The label starts 25 dp past the
		// title, where touch zone 1 begins.
		if (activity.editMode == -1 && AppSettings.selectedItem != null) {
			iconColor = currentNote == null ? 0xff808080 : currentNote.isItalic() ? 0x80ffffff : 2147483647 + 1;
			DrawUtils.drawLabel(activity, canvas, AppSettings.selectedItem.hasFontFile ? AppSettings.selectedItem.title : null, centerY, titleWidth + 14 * AppSettings.density + 11 * AppSettings.density, iconColor, AppSettings.selectedItem.modifiedAt == 0, AppSettings.selectedItem.createdAt);
		} else if (AppSettings.currentNote != null) {
			iconColor = AppSettings.currentNote.isItalic() ? 0x80ffffff : 2147483647 + 1;
			DrawUtils.drawLabel(activity, canvas, AppSettings.currentNote.hasFontFile ? AppSettings.currentNote.title : null, centerY, titleWidth + 14 * AppSettings.density + 11 * AppSettings.density, iconColor, AppSettings.currentNote.modifiedAt == 0, AppSettings.currentNote.createdAt);
		} else {
			DrawUtils.drawPlaceholder(canvas, centerY, titleWidth + 14 * AppSettings.density + 11 * AppSettings.density);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		invalidate();
	}
}
