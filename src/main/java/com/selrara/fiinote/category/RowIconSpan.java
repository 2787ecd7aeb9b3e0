package com.selrara.fiinote.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.storage.AppSettings;

/**
 * The mark in front of a category row's title: a disc in the folder's colour, or a grey ring for
 * rows without a colour of their own.
 */
final class RowIconSpan extends ReplacementSpan {
	private final int color;

	RowIconSpan(int color) {
		this.color = color;
	}

	RowIconSpan() {
		this(0);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		return (int) (19 * AppSettings.density);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		int oldColor = paint.getColor();
		Paint.Style oldStyle = paint.getStyle();
		float r = 5 * AppSettings.density;
		float cx = x + r + 2 * AppSettings.density;
		float cy = (top + bottom) / 2f;
		if (color != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1.5f * AppSettings.density);
			paint.setColor(0xFF999999);
		}
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(oldStyle);
		paint.setColor(oldColor);
	}
}
