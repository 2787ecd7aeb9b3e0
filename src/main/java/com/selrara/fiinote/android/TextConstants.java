package com.selrara.fiinote.android;

import android.graphics.Paint;
import android.text.NoCopySpan;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

/**
 * The line height rules a FiiSpannableStringBuilder can carry (setLineHeight) for its layouts.
 */
public final class TextConstants {

    /**
     * Page lines: 29.2 units tall per 22 units of text size, 23.24 of them above the baseline,
     * rounded as the editor's ruled lines are, so every line keeps their pitch. Example: text size
     * 44 gives ascent -45 and descent 13, a 58 pixel line before line spacing.
     */
    public static final LineHeightSpan lineHeight = new PageLineHeight();

    /**
     * The rule laid on texts that carry none; the same page lines.
     */
    public static final LineHeightSpan defaultLineHeight = lineHeight;

    private TextConstants() {
    }

    private static final class PageLineHeight implements LineHeightSpan.WithDensity, NoCopySpan {

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
            // Layouts call the paint variant below; without the paint the text size is unknown
            // and the line keeps its own metrics.
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm, TextPaint paint) {
            float size = paint.getTextSize();
            // Rounded as the page code rounds, e.g. (int) (-23.24f * density + .5f) at size 22 * density.
            int top = (int) (-23.24F * size / 22.0F + 0.5F);
            int bottom = (int) (29.2F * size / 22.0F + 0.5F) + top;
            fm.top = fm.ascent = top;
            fm.bottom = fm.descent = bottom;
        }
    }
}
