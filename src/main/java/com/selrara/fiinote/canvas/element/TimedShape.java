/*
 * A pen stroke that also carries a timestamp, serialized as color, width, a style-and-flags int,
 * the timestamp and then the points. Path updates go to one fixed registry item,
 * ColorPickerBinder.timedShapeItem, rather than an item looked up by type.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public final class TimedShape extends PenStroke {
    /**
     * writeTo always writes it. readFrom reads it only when bit 0x80 is set, and otherwise leaves
     * the current value.
     */
    public long timeStamp;

    public TimedShape(final int type, final int color, final float width, final float[] points, final Path path) {
        super(type, color, width, points, path);
    }

    @Override
    public final DrawElement copyElement(final Context context, final String source, final String target) {
        // Points are trimmed to pointCount and the path is copied into a new Path object.
        // Timestamp, style, closed and minWidth are carried over.
        final TimedShape timedShape = new TimedShape(this.type, this.color, this.strokeWidth, new float[this.pointCount], new Path(this.path));
        timedShape.pointCount = this.pointCount;
        timedShape.bounds = new RectF(this.bounds);
        timedShape.timeStamp = this.timeStamp;
        timedShape.style = this.style;
        timedShape.closed = this.closed;
        timedShape.minWidth = this.minWidth;
        System.arraycopy(this.points, 0, timedShape.points, 0, this.pointCount);
        return timedShape;
    }

    @Override
    public final void readFrom(final int version, final String source, final String target, final DataReader dataReader, final int index, final boolean flag, final DrawContext drawContext, final float[] matrixValues, final int count, final Paint.FontMetricsInt fontMetricsInt) throws IOException {
        this.color = FileUtils.readInt(dataReader);
        this.strokeWidth = FileUtils.readFloat(dataReader);
        final int bits = dataReader.readInt();
        // The low five bits give a style from 0 to 31, and bit 0x40 gives the closed flag.
        this.style = (short)(bits & 0x1F);
        this.closed = ((bits & 0x40) == 0x40);
        if ((bits & 0x80) == 0x80) {
            this.timeStamp = dataReader.readLong();
        }
        readPoints2(dataReader);
        // pointCount is taken from the length of the points array that readPoints2 leaves in
        // place.
        this.pointCount = this.points.length;
        this.invalidate();
    }

    @Override
    public final void writeTo(final DataWriter dataWriter, final float[] matrixValues) throws IOException {
        FileUtils.writeInt(dataWriter, this.color);
        FileUtils.writeFloat(dataWriter, this.strokeWidth);
        // The mask keeps the style within the same five bits that readFrom extracts.
        int style = this.style & 0x1F;
        if (this.closed) {
            style |= 0x40;
        }
        // 0x80 marks that a timestamp follows.
        dataWriter.writeInt(style | 0x80);
        dataWriter.writeLong(this.timeStamp);
        writePoints2(dataWriter, this.points, this.pointCount);
    }

    @Override
    public final void invalidate() {
        ColorPickerBinder.timedShapeItem.updatePath(this);
    }

    public final int getAlpha() {
        // Masking after the shift gives 0 to 255 for every color.
        return this.color >> 24 & 0xFF;
    }
}
