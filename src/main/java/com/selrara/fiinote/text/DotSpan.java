package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.text.style.ReplacementSpan;

/**
 * A filled dot of one colour in place of its character, as wide as a third of the line given by
 * the metrics; used in help texts to show the tag marker.
 */
public final class DotSpan extends ReplacementSpan {
	private final int color;
	private final FontMetricsInt metrics;

	public DotSpan(int color, FontMetricsInt metrics) {
		this.color = color;
		this.metrics = metrics;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
		return (metrics.bottom - metrics.top) / 3;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		int oldColor = paint.getColor();
		Paint.Style oldStyle = paint.getStyle();
		float radius = (metrics.bottom - metrics.top) / 8f;
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		// Centred at the height of lower-case letters.
		canvas.drawCircle(x + (metrics.bottom - metrics.top) / 6f, y + metrics.ascent / 3f, radius, paint);
		paint.setColor(oldColor);
		paint.setStyle(oldStyle);
	}
}
