package com.selrara.fiinote.android;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

/**
 * Static layouts of note text for rendering and export. A FiiSpannableStringBuilder's line height
 * rule applies, since it is set on the text as a span.
 */
public final class MyStaticLayout {

    private MyStaticLayout() {
    }

    /**
     * rtl lays every paragraph out right to left; otherwise each takes the direction of its first
     * strong character, left to right when there is none.
     */
    public static StaticLayout newStaticLayout(CharSequence source, TextPaint paint, int width, Layout.Alignment align,
            float spacingMult, float spacingAdd, boolean includePad, boolean rtl) {
        return StaticLayout.Builder.obtain(source, 0, source.length(), paint, width)
                .setAlignment(align)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .setTextDirection(rtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .build();
    }
}
