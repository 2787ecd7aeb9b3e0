/*
 * Gives text an italic face with no stored record. Drawing and measuring both go through
 * updateMeasureState, which asks for an italic version of the paint's typeface and simulates any
 * style the returned face lacks.
 */
package com.selrara.fiinote.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

/**
 * Italic style with no payload, the partner of BoldStyleSpan (tag 110): it writes nothing and
 * reads nothing.
 */
public class HeadingSpan extends MetricAffectingSpan implements UpdateAppearance, FormatElement {
    @Override
    public final int getTypeId() {
        return 34;
    }

    @Override
    public final int readFrom(String dir, String fileName, int version, boolean loadAll, DataReader reader,
            DrawContext context, int[] state) {
        return 0;
    }

    @Override
    public final void writeTo(DataWriter writer) {
    }

    @Override
    public final FormatElement copy() {
        return new HeadingSpan();
    }

    @Override
    public final int getTag() {
        return 109;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing reuses the measuring step, so the drawn glyphs match the width that was
        // measured.
        this.updateMeasureState(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        Typeface typeface = paint.getTypeface();
        // Bit 2 is Typeface.ITALIC; OR keeps a bold bit.
        int style = (typeface == null ? 0 : typeface.getStyle()) | 2;
        Typeface italicTypeface = typeface == null ? Typeface.defaultFromStyle(style) : Typeface.create(typeface, style);
        // These are the style bits asked for but not delivered. For example, a bold face gives
        // style 3; if the created face reports only 1, then missing = ~1 & 3 = 2, and the slant is
        // faked with a skew.
        int missing = ~(italicTypeface != null ? italicTypeface.getStyle() : 0) & style;
        if ((missing & 1) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & 2) != 0) {
            paint.setTextSkewX(-0.25F);
        }
        // The typeface is replaced only when one was made, so a null result keeps the current
        // face.
        if (italicTypeface != null) {
            paint.setTypeface(italicTypeface);
        }
    }
}
