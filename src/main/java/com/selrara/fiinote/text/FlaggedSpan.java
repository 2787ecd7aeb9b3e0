/*
 * List-marker span of kind 4 whose stored form is a flags varint for italic and underline,
 * optionally followed by a color kept in extraId. readFrom and writeTo mirror each other, and copy
 * and duplicate both build a fresh instance from the current fields.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;

import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public class FlaggedSpan extends ListMarkerSpan {
    public FlaggedSpan(int index, Paint.FontMetricsInt fontMetricsInt) {
        super(4, index, fontMetricsInt);
    }

    /**
     * Passes kind 4 to ListMarkerSpan along with the italic, underline and number values that
     * createCopy carries over.
     */
    public FlaggedSpan(int index, boolean italic, boolean underline, Paint.FontMetricsInt fontMetricsInt, int num) {
        super(4, index, italic, underline, fontMetricsInt, num);
    }

    private FlaggedSpan createCopy() {
        return new FlaggedSpan(extraId, italic, underline, metrics, flags);
    }

    @Override
    public final int readFrom(String dir, String fileName, int version, boolean loadAll, DataReader reader,
            DrawContext context, int[] state) throws IOException {
        // The result is 1 for a plain flags record and 4 once a color has also been read.
        int read = 1;
        int flags = reader.readVarInt();
        this.italic = (flags & 1) == 1;
        this.underline = (flags & 2) == 2;
        if ((flags & 0x20) == 32) {
            this.extraId = FileUtils.readColor(reader);
            read = 4;
        }

        return read;
    }

    @Override
    public final void writeTo(DataWriter writer) throws IOException {
        int flags = 0;
        if (this.italic) {
            flags = 1;
        }

        if (this.underline) {
            flags |= 2;
        }

        // Bit 0x20 is set only for a nonzero extraId, so 0 means no color is stored; italic plus
        // underline with a color writes 0x23 followed by the color.
        writer.writeVarInt(this.extraId != 0 ? flags | 0x20 : flags);
        if (this.extraId != 0) {
            FileUtils.writeColor(writer, this.extraId);
        }

    }

    @Override
    public final FormatElement copy() {
        return this.createCopy();
    }

    @Override
    public final int getTag() {
        return 119;
    }

    @Override
    public final ListMarkerSpan duplicate() {
        return this.createCopy();
    }
}
