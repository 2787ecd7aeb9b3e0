package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateUtils;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

/**
 * Draws what follows a note title in a title bar: the label chip, a dot for a note not opened yet,
 * and the note's date, in that order from x on the baseline y.
 */
public final class DrawUtils {
	private static final Paint chipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final RectF chip = new RectF();

	public static void drawLabel(Context context, Canvas canvas, String label, float y, float x, int color, boolean isNew, long date) {
		Paint text = ThemePaints.smallTextPaint;
		float pad = 3 * AppSettings.density;
		if (label != null && label.length() > 0) {
			float w = text.measureText(label);
			chip.set(x, y + text.ascent() - pad / 2, x + w + 2 * pad, y + text.descent() + pad / 2);
			chipPaint.setColor(color);
			canvas.drawRoundRect(chip, pad, pad, chipPaint);
			canvas.drawText(label, x + pad, y, text);
			x = chip.right + 2 * pad;
		}
		if (isNew) {
			chipPaint.setColor(0xFFE53935);
			canvas.drawCircle(x + pad, y + (text.ascent() + text.descent()) / 2, pad, chipPaint);
			x += 4 * pad;
		}
		if (date != 0) {
			int textColor = text.getColor();
			text.setColor(color);
			canvas.drawText(DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL), x, y, text);
			text.setColor(textColor);
		}
	}

	/**
	 * A short dash where the date would be, shown while no note is open.
	 */
	public static void drawPlaceholder(Canvas canvas, float y, float x) {
		Paint text = ThemePaints.smallTextPaint;
		chipPaint.setColor(0x80808080);
		float mid = y + (text.ascent() + text.descent()) / 2;
		canvas.drawRect(x, mid - AppSettings.density / 2, x + 12 * AppSettings.density, mid + AppSettings.density / 2, chipPaint);
	}
}
