/*
 * Background highlight span holding a color and an autoColor switch. It is read and written under
 * tag 12 as the color followed by a 0 or 1 varint. When drawn, it paints a partly transparent
 * background from that color.
 */
package com.selrara.fiinote.text;

import android.graphics.Color;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public final class HighlightSpan extends CharacterStyle implements FormatElement {
    public int color;
    public boolean autoColor;

    /**
     * Used by readSpannedText for tag 12, leaving both fields for readFrom to fill.
     */
    protected HighlightSpan() {
    }

    public HighlightSpan(int color, boolean autoColor) {
        this.color = color;
        this.autoColor = autoColor;
    }

    @Override
    public final int getTypeId() {
        return 33;
    }

    @Override
    public final int readFrom(String dir, String fileName, int version, boolean loadAll, DataReader reader,
            DrawContext context, int[] state) throws IOException {
        this.color = FileUtils.readColor(reader);
        this.autoColor = reader.readVarInt() != 0;
        return 4;
    }

    @Override
    public final void writeTo(DataWriter writer) throws IOException {
        FileUtils.writeColor(writer, this.color);
        writer.writeVarInt(this.autoColor ? 1 : 0);
    }

    @Override
    public final FormatElement copy() {
        return new HighlightSpan(this.color, this.autoColor);
    }

    @Override
    public final int getTag() {
        return 12;
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        // Keeps the RGB of color and forces the alpha to 0xc0 whatever alpha was stored, so
        // 0xFFFFFF00 becomes 0xC0FFFF00.
        paint.bgColor = this.color & 0xffffff | 0xc0000000;
        // With autoColor, black text takes the default
        // text color from AppSettings.
        if (this.autoColor && paint.getColor() == Color.BLACK) {
            paint.setColor(AppSettings.get((Context) null).defaultTextColor);
        }

    }
}
