/*
 * Replaces a text range with a fixed-width row of count grey bars drawn with a shared theme paint.
 * getSize reports the stored width, so layout reserves exactly that space, and draw splits it into
 * equal bars separated by 4 dp gaps.
 */
package com.selrara.fiinote.editor.gesture2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

public final class SegmentCountSpan extends ReplacementSpan {

    public int count;
    public int width;

    public SegmentCountSpan(final int count, final int width) {
        this.count = count;
        this.width = width;
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        return width;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        final Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        int ybottom = (int) (bottom - fmi.descent + 6 * AppSettings.density);
        int ytop = (int) (ybottom + fmi.ascent - 12 * AppSettings.density);


        ThemePaints.edgePaint.setColor(0xFF999999);
        float oldx = x + AppSettings.density / 2;
        float offset = 4 * AppSettings.density;
        // Each bar's width is what remains after a 1 dp inset and the gaps, shared equally: width
        // 100, density 1 and count 3 give (100 - 1 - 8) / 3, about 30.3.
        float w = (width - AppSettings.density - (count - 1) * offset) / count;
        for (int i = 0; i < count; ++i) {
            canvas.drawRect(oldx, ytop, oldx + w, ybottom, ThemePaints.edgePaint);
            oldx += w + offset;
        }
    }
}
