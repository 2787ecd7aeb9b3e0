/*
 * Bold span with no stored payload: it is read and written under tag 110, and its type id serves
 * as the span flags when SpannedTextCodec attaches it. Drawing and measuring run the same code, so
 * measured widths match what is drawn. Depending on the app format setting, it either fakes bold
 * on the paint or swaps in a bold form of the paint's typeface.
 */
package com.selrara.fiinote.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

public class BoldStyleSpan extends MetricAffectingSpan implements UpdateAppearance, FormatElement {
    @Override
    public final int getTypeId() {
        return 34;
    }

    /**
     * Nothing follows this span's tag and position in the stored record, so no bytes are read.
     */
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
        return new BoldStyleSpan();
    }

    @Override
    public final int getTag() {
        return 110;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        this.updateMeasureState(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (AppFormats.get() != null && AppFormats.get().fakeBold) {
            paint.setFakeBoldText(true);
        } else {
            Typeface typeface = paint.getTypeface();
            // OR-ing in 1 (Typeface.BOLD) keeps any italic bit already present; a null typeface
            // counts as style 0.
            int style = (typeface == null ? 0 : typeface.getStyle()) | 1;
            Typeface boldTypeface;
            if (typeface == null) {
                boldTypeface = Typeface.defaultFromStyle(style);
            } else {
                boldTypeface = Typeface.create(typeface, style);
            }

            // Style bits the typeface cannot render itself are faked on the paint.
            int missing = ~(boldTypeface != null ? boldTypeface.getStyle() : 0) & style;
            // Example: for a regular family with no bold face, style is 1 but the created typeface
            // reports 0, so missing is 1 and bold is faked; bit 2 can only be missing when the
            // original typeface was italic.
            if ((missing & 1) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((missing & 2) != 0) {
                paint.setTextSkewX(-0.25F);
            }

            if (boldTypeface != null) {
                paint.setTypeface(boldTypeface);
            }
        }

    }
}
