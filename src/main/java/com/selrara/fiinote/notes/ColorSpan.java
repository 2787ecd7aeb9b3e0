package com.selrara.fiinote.notes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws a square of the template's paper colour, with a grey edge, in place of its character.
 */
final class ColorSpan extends ReplacementSpan {
    private final int color;

    ColorSpan(int color) {
        this.color = color;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int)paint.getTextSize();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float size = paint.getTextSize();
        // The square sits on the baseline, as tall as the text size
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x, y - size, x + size, y, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF999999);
        canvas.drawRect(x, y - size, x + size, y, paint);
        paint.setStyle(oldStyle);
        paint.setColor(oldColor);
    }
}
