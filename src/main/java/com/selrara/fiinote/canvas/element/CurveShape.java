/*
 * Holds a shape as a flat array of x,y coordinates together with a Path, a bounds rectangle and a
 * matrix, and keeps these in step as the shape is moved, scaled, rotated, mirrored or restyled.
 * Each geometric edit takes one of two routes chosen by ColorConstants.usesMatrix: it composes the
 * change into the matrix, or it rewrites the coordinates and rebuilds the bounds with stroke
 * padding. Path rebuilding is handed to the ColorItem registered for the element's type through
 * invalidate. readFrom and writeTo use the same field order and mask bits, and store coordinates
 * as scaled integers through writePoints and readPoints.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorItem;
import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.ItemList;

import java.io.IOException;
import java.util.Arrays;

public class CurveShape extends DrawElement {
    public Path path;
    /**
     * Flat x,y pairs; only the first pointCount floats are in use, and the array can be longer
     * after ensureCapacity grows it.
     */
    public float[] points;
    /**
     * Bits 0x1/0x2/0x4 form one group and 0x8/0x10/0x20 another; serialization keeps at most one
     * bit per group, lowest bit first.
     */
    public int flags;
    public int color;
    public float strokeWidth;
    public boolean visible2;
    public int extraStyle;
    public boolean smooth;
    public TextBox2 label;
    public int width;
    transient public int zOrder;
    /**
     * Counts floats, not points: addPoint adds 2 per point and readFrom sets it to the array
     * length.
     */
    public int pointCount;

    /**
     * When true, the coordinate branch of transformBy also multiplies strokeWidth by the scale
     * factor.
     */
    private final transient boolean scaleStroke;

    protected CurveShape() {
        // The no-argument form always builds a type 9 element with an empty path and no stroke
        // scaling.
        super(9);
        this.visible2 = true;
        this.path = new Path();
        this.scaleStroke = false;
    }

    public CurveShape(final int type, final int color, final float strokeWidth, final int flags, final float[] points, final boolean visible2, final Path path, final boolean scaleStroke) {
        super(type);
        this.visible2 = true;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.flags = flags;
        this.points = points;
        this.visible2 = visible2;
        // A null path is replaced by an empty one, so later offset and transform calls always have
        // a Path to act on.
        this.path = ((path == null) ? new Path() : path);
        this.scaleStroke = scaleStroke;
    }

    // Coordinates are stored as (value / density + 15000) * 5, clamped to DataWriter.maxValue.
    protected static void writePoints(final DataWriter dataWriter, final float[] coords, final int count) throws IOException {
        // The count written is in pairs, so an odd trailing float would be dropped. Example:
        // density 2, x = 100 gives (50 + 15000) * 5 = 75250, and readPoints turns 75250 back into
        // 100.
        dataWriter.writeInt(count / 2);
        for (int i = 0; i < count; i += 2) {
            // Values at or above the limit, measured in the same units, are written as maxValue
            // instead of overflowing the encoding.
            if (coords[i] / AppSettings.density >= DataWriter.maxValue / 5.0f - 15000.0f) {
                dataWriter.writeInt(DataWriter.maxValue);
            }
            else {
                dataWriter.writeInt((int)((coords[i] / AppSettings.density + 15000.0f) * 5.0f));
            }
            if (coords[i + 1] / AppSettings.density >= DataWriter.maxValue / 5.0f - 15000.0f) {
                dataWriter.writeInt(DataWriter.maxValue);
            }
            else {
                dataWriter.writeInt((int)((coords[i + 1] / AppSettings.density + 15000.0f) * 5.0f));
            }
        }
    }

    protected static float[] readPoints(final DataReader dataReader) throws IOException {
        final int count = dataReader.readInt();
        // Above Integer.MAX_VALUE / 2 the doubled length would overflow int; a negative count is
        // also rejected.
        if (count < 0 || count > Integer.MAX_VALUE / 2) {
            throw new IOException("Invalid point count: " + count);
        }
        final int length = count * 2;
        // Grow as coordinates arrive so a truncated file ends in an IOException.
        float[] array = new float[Math.min(length, 4096)];
        for (int i = 0; i < length; i += 2) {
            if (i == array.length) {
                // Doubling is capped at the exact length, so the returned array is always length
                // floats long. Example: count 3000 gives length 6000; the array starts at 4096 and
                // grows to 6000 when i reaches 4096. Both sizes are even, so i + 1 always fits.
                array = Arrays.copyOf(array, (int)Math.min((long)length, (long)array.length * 2L));
            }
            array[i] = (dataReader.readInt() / 5.0f - 15000.0f) * AppSettings.density;
            array[i + 1] = (dataReader.readInt() / 5.0f - 15000.0f) * AppSettings.density;
        }
        return array;
    }

    @Override
    public DrawElement copyElement(final Context context, final String source, final String target) {
        // The new points array is trimmed to pointCount. Path, bounds and matrix values are copied
        // into new objects, and the label is copied through its own copyElement.
        final CurveShape curveShape = new CurveShape(this.type, this.color, this.strokeWidth, this.flags, new float[this.pointCount], this.visible2, new Path(this.path), this.scaleStroke);
        curveShape.pointCount = this.pointCount;
        curveShape.bounds = new RectF(this.bounds);
        System.arraycopy(this.points, 0, curveShape.points, 0, this.pointCount);
        curveShape.matrix.set(this.matrix);
        curveShape.extraStyle = this.extraStyle;
        curveShape.smooth = this.smooth;
        curveShape.label = (TextBox2)((this.label == null) ? null : this.label.copyElement(context, source, target));
        curveShape.width = this.width;
        return curveShape;
    }

    public void setStrokeWidth(final float strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            // Matrix shapes recompute bounds from the points. Flags in the 0x38 group rebuild
            // through invalidate. Otherwise the bounds swap the old stroke padding for the new one
            // without rescanning the points.
            if (ColorConstants.usesMatrix(this)) {
                this.strokeWidth = strokeWidth;
                this.updateBounds();
            }
            else if ((this.flags & 0x38) != 0x0) {
                this.strokeWidth = strokeWidth;
                this.invalidate();
            }
            else {
                // Example: padding goes from 3 to 5, so left 10 becomes 13 and then 8.
                final int padding = ColorItem.strokePadding(this);
                this.bounds.left += padding;
                this.bounds.top += padding;
                this.bounds.right -= padding;
                this.bounds.bottom -= padding;
                this.strokeWidth = strokeWidth;
                final int newPadding = ColorItem.strokePadding(this);
                this.bounds.left -= newPadding;
                this.bounds.top -= newPadding;
                this.bounds.right += newPadding;
                this.bounds.bottom += newPadding;
            }
        }
    }

    @Override
    public void moveBy(final float dx, final float dy) {
        // In the matrix branch the raw points stay unchanged and only the matrix moves them. Path
        // and bounds are offset in both branches, so neither needs a rebuild.
        if (ColorConstants.usesMatrix(this)) {
            this.matrix.postTranslate(dx, dy);
            this.path.offset(dx, dy);
            this.bounds.offset(dx, dy);
        }
        else {
            for (int i = 0; i < this.pointCount; i += 2) {
                this.points[i] += dx;
                this.points[i + 1] += dy;
            }
            this.path.offset(dx, dy);
            this.bounds.offset(dx, dy);
        }
    }

    @Override
    public void transformBy(final float scale, final float degrees, final float dx, final float dy, final float pivotX, final float pivotY, final Matrix matrix) {
        // The caller's matrix is overwritten and used as scratch, so the path gets the same scale,
        // rotate, translate sequence that this.matrix or the points receive.
        if (ColorConstants.usesMatrix(this)) {
            this.matrix.postScale(scale, scale, pivotX, pivotY);
            this.matrix.postRotate(degrees, pivotX, pivotY);
            this.matrix.postTranslate(dx, dy);
            // updateBounds maps the raw points through the new matrix, so it must run after the
            // three post calls.
            this.updateBounds();
            matrix.setScale(scale, scale, pivotX, pivotY);
            matrix.postRotate(degrees, pivotX, pivotY);
            matrix.postTranslate(dx, dy);
            this.path.transform(matrix);
        }
        else {
            // The extreme sentinels let the first point set all four edges. With no points the box
            // stays inverted until padding is applied.
            this.bounds.left = Float.MAX_VALUE;
            this.bounds.top = Float.MAX_VALUE;
            this.bounds.right = -3.4028235E38f;
            this.bounds.bottom = -3.4028235E38f;
            // Example: pivot (0,0), scale 1, 90 degrees moves point (1,0) to about (0,1), since
            // cos is near 0 and sin is 1.
            final float radians = (float)(degrees * 3.141592653589793 / 180.0);
            for (int i = 0; i < this.pointCount; i += 2) {
                this.points[i] = (this.points[i] - pivotX) * scale + pivotX;
                this.points[i + 1] = (this.points[i + 1] - pivotY) * scale + pivotY;
                final float x = this.points[i];
                final float y = this.points[i + 1];
                this.points[i] = (float)(pivotX + (x - pivotX) * Math.cos(radians) - (y - pivotY) * Math.sin(radians));
                this.points[i + 1] = (float)(pivotY + (y - pivotY) * Math.cos(radians) + (x - pivotX) * Math.sin(radians));
                this.points[i] += dx;
                this.points[i + 1] += dy;
                if (this.points[i] > this.bounds.right) {
                    this.bounds.right = this.points[i];
                }
                if (this.points[i + 1] > this.bounds.bottom) {
                    this.bounds.bottom = this.points[i + 1];
                }
                if (this.points[i] < this.bounds.left) {
                    this.bounds.left = this.points[i];
                }
                if (this.points[i + 1] < this.bounds.top) {
                    this.bounds.top = this.points[i + 1];
                }
            }
            // The width is scaled before strokePadding is called, so the padding added next uses
            // the new width.
            if (this.scaleStroke) {
                this.strokeWidth *= scale;
            }
            final int padding = ColorItem.strokePadding(this);
            this.bounds.left -= padding;
            this.bounds.top -= padding;
            this.bounds.right += padding;
            this.bounds.bottom += padding;
            matrix.setScale(scale, scale, pivotX, pivotY);
            matrix.postRotate(degrees, pivotX, pivotY);
            matrix.postTranslate(dx, dy);
            this.path.transform(matrix);
        }
    }

    public final void setColor(final int argb) {
        final ColorItem colorItem = (ColorItem)ColorPickerBinder.get(this.type);
        // The signed shift followed by the 0xFF mask gives 0 to 255, even when alpha is 128 or
        // more. An alpha below the type's minAlpha goes through applyAlpha with that minimum
        // instead of being stored as given.
        if ((argb >> 24 & 0xFF) >= colorItem.minAlpha) {
            this.color = argb;
        }
        else {
            this.color = FileUtils.applyAlpha(colorItem.minAlpha, argb);
        }
    }

    @Override
    public void readFrom(final int version, final String source, final String target, final DataReader dataReader, final int index, final boolean flag, final DrawContext drawContext, final float[] matrixValues, final int count, final Paint.FontMetricsInt fontMetricsInt) throws IOException {
        // Type 20 stores only the stroke width and the points.
        if (this.type == 20) {
            this.strokeWidth = FileUtils.readFloat(dataReader);
            this.points = readPoints(dataReader);
            this.pointCount = this.points.length;
            this.invalidate();
        }
        else {
            // The reads must follow writeTo's order: color, width, mask, optional extraStyle,
            // optional matrix, then points.
            this.color = FileUtils.readInt(dataReader);
            this.strokeWidth = FileUtils.readFloat(dataReader);
            final int bits = dataReader.readInt();
            this.flags = 0;
            // Inside each group only the first set bit is kept. Example: bits 0x3 gives flags 0x1,
            // and bits 0x18 gives 0x8.
            if (1 == (bits & 0x1)) {
                this.flags |= 0x1;
            }
            else if (2 == (bits & 0x2)) {
                this.flags |= 0x2;
            }
            else if (4 == (bits & 0x4)) {
                this.flags |= 0x4;
            }
            if (8 == (bits & 0x8)) {
                this.flags |= 0x8;
            }
            else if (16 == (bits & 0x10)) {
                this.flags |= 0x10;
            }
            else if (32 == (bits & 0x20)) {
                this.flags |= 0x20;
            }
            if (128 == (bits & 0x80)) {
                // Bit 0x80 means four bytes follow that this shape does not keep. Skipping them
                // keeps the following reads aligned.
                dataReader.skip(4L);
            }
            if (256 == (bits & 0x100)) {
                this.extraStyle = FileUtils.readInt(dataReader);
            }
            else {
                // Cleared explicitly so an element that is read into again does not keep an old
                // value.
                this.extraStyle = 0;
            }
            if (512 == (bits & 0x200)) {
                // With bit 0x200 clear, this.matrix is left as it was.
                readMatrix(version, dataReader, this.matrix, matrixValues);
            }
            if (2048 == (bits & 0x800)) {
                // Bits 0x800 and 0x1000 carry no payload in this stream; they only set the label
                // object and the smooth flag.
                this.label = new TextBox2(null);
            }
            else {
                this.label = null;
            }
            this.smooth = (4096 == (bits & 0x1000));
            this.points = readPoints(dataReader);
            this.pointCount = this.points.length;
            // Runs after the points are in place, so the path is built from the values just read.
            this.invalidate();
        }
    }

    // Exchanges all state with the given element.
    @Override
    public void copyFrom(final DrawElement drawElement) {
        // scaleStroke is final and zOrder is not listed, so both stay with their own object.
        final CurveShape curveShape = (CurveShape)drawElement;
        final Path path = this.path;
        this.path = curveShape.path;
        curveShape.path = path;
        final int type = this.type;
        this.type = curveShape.type;
        curveShape.type = type;
        final int pointCount = this.pointCount;
        this.pointCount = curveShape.pointCount;
        curveShape.pointCount = pointCount;
        final int extraStyle = this.extraStyle;
        this.extraStyle = curveShape.extraStyle;
        curveShape.extraStyle = extraStyle;
        final int width = this.width;
        this.width = curveShape.width;
        curveShape.width = width;
        final boolean smooth = this.smooth;
        this.smooth = curveShape.smooth;
        curveShape.smooth = smooth;
        final int color = this.color;
        this.color = curveShape.color;
        curveShape.color = color;
        final float strokeWidth = this.strokeWidth;
        this.strokeWidth = curveShape.strokeWidth;
        curveShape.strokeWidth = strokeWidth;
        final int flags = this.flags;
        this.flags = curveShape.flags;
        curveShape.flags = flags;
        final boolean visible2 = this.visible2;
        this.visible2 = curveShape.visible2;
        curveShape.visible2 = visible2;
        final float[] points = this.points;
        this.points = curveShape.points;
        curveShape.points = points;
        final RectF bounds = this.bounds;
        this.bounds = curveShape.bounds;
        curveShape.bounds = bounds;
        final Matrix matrix = this.matrix;
        this.matrix = curveShape.matrix;
        curveShape.matrix = matrix;
        final TextBox2 label = this.label;
        this.label = curveShape.label;
        curveShape.label = label;
    }

    @Override
    public void writeTo(final DataWriter dataWriter, final float[] matrixValues) throws IOException {
        // Type 20 writes no color or mask, matching the short form in readFrom.
        if (this.type == 20) {
            FileUtils.writeFloat(dataWriter, this.strokeWidth);
            writePoints(dataWriter, this.points, this.pointCount);
        }
        else {
            FileUtils.writeInt(dataWriter, this.color);
            FileUtils.writeFloat(dataWriter, this.strokeWidth);
            int mask = 0;
            // Uses the same one-bit-per-group priority as readFrom, so flags with several bits in
            // a group are saved with only the lowest one.
            if (1 != (this.flags & 0x1)) {
                if (2 == (this.flags & 0x2)) {
                    mask |= 0x2;
                }
                else if (4 == (this.flags & 0x4)) {
                    mask |= 0x4;
                }
            }
            else {
                mask |= 0x1;
            }
            if (8 == (this.flags & 0x8)) {
                mask |= 0x8;
            }
            else if (16 == (this.flags & 0x10)) {
                mask |= 0x10;
            }
            else if (32 == (this.flags & 0x20)) {
                mask |= 0x20;
            }
            if (this.extraStyle != 0) {
                mask |= 0x100;
            }
            // An identity matrix is not written. The reader then keeps whatever matrix its element
            // already had.
            if (!this.matrix.isIdentity()) {
                mask |= 0x200;
            }
            // The label bit is set only when hasText finds non-empty text, so an empty label is
            // not restored on read.
            if (this.hasText()) {
                mask |= 0x800;
            }
            if (this.smooth) {
                mask |= 0x1000;
            }
            dataWriter.writeInt(mask);
            if (256 == (mask & 0x100)) {
                FileUtils.writeInt(dataWriter, this.extraStyle);
            }
            if (512 == (mask & 0x200)) {
                writeMatrix(dataWriter, this.matrix, matrixValues);
            }
            writePoints(dataWriter, this.points, this.pointCount);
        }
    }

    // Adds the shape's key points to the list.
    @Override
    public final void recordState(final ItemList list, final boolean compact) {
        // Four floats are read here as two corners (x0,y0) and (x1,y1).
        if (this.pointCount == 4) {
            if (this.type == 4) {
                // Type 4 yields the four edge midpoints, mapped through the matrix. Example:
                // corners (0,0) and (10,20) give (0,10), (10,10), (5,0) and (5,20).
                float[] array = { this.points[0], (this.points[1] + this.points[3]) / 2.0f, this.points[2], (this.points[1] + this.points[3]) / 2.0f, (this.points[0] + this.points[2]) / 2.0f, this.points[1], (this.points[0] + this.points[2]) / 2.0f, this.points[3] };
                this.matrix.mapPoints(array);
                for (int i = 0; i < 4; ++i) {
                    final PointPoolItem point = PointPoolItem.obtain();
                    point.x = array[i * 2];
                    point.y = array[i * 2 + 1];
                    list.add(point);
                }
                return;
            }
            if (this.type == 3) {
                // Type 3 adds the four corners to those midpoints, giving eight points; for the
                // example corners these are (0,0), (10,20), (0,20) and (10,0).
                float[] array = { this.points[0], (this.points[1] + this.points[3]) / 2.0f, this.points[2], (this.points[1] + this.points[3]) / 2.0f, (this.points[0] + this.points[2]) / 2.0f, this.points[1], (this.points[0] + this.points[2]) / 2.0f, this.points[3], this.points[0], this.points[1], this.points[2], this.points[3], this.points[0], this.points[3], this.points[2], this.points[1] };
                this.matrix.mapPoints(array);
                for (int i = 0; i < 8; ++i) {
                    final PointPoolItem point = PointPoolItem.obtain();
                    point.x = array[i * 2];
                    point.y = array[i * 2 + 1];
                    list.add(point);
                }
                return;
            }
            // Type 2 endpoints are added raw, without the matrix. A compact type 2 falls through
            // to the type 11 check below and adds nothing.
            if (!compact && this.type == 2) {
                for (int j = 0; j < 2; ++j) {
                    final PointPoolItem point = PointPoolItem.obtain();
                    point.x = this.points[j * 2];
                    point.y = this.points[j * 2 + 1];
                    list.add(point);
                }
                return;
            }
        }
        // Needs at least three points. Compact mode skips a non-smooth shape entirely.
        if ((!compact || this.smooth) && this.pointCount >= 6 && this.type == 11) {
            if (this.smooth) {
                // Sized for the original points plus one midpoint per point, which is exactly
                // pointCount * 2 floats.
                final float[] array2 = new float[this.pointCount * 2];
                int count = 0;
                for (int k = 0; k < this.pointCount; k += 2) {
                    array2[count++] = this.points[k];
                    array2[count++] = this.points[k + 1];
                }
                for (int l = 0; l < this.pointCount; l += 2) {
                    if (l == 0) {
                        // The first midpoint pairs point 0 with the last point, closing the loop.
                        // Each later midpoint pairs a point with its predecessor.
                        array2[count++] = (this.points[0] + this.points[this.pointCount - 2]) / 2.0f;
                        array2[count++] = (this.points[1] + this.points[this.pointCount - 1]) / 2.0f;
                    }
                    else {
                        array2[count++] = (this.points[l] + this.points[l - 2]) / 2.0f;
                        array2[count++] = (this.points[l + 1] + this.points[l - 1]) / 2.0f;
                    }
                }
                this.matrix.mapPoints(array2);
                for (int j = 0; j < count; j += 2) {
                    final PointPoolItem point = PointPoolItem.obtain();
                    point.x = array2[j];
                    point.y = array2[j + 1];
                    list.add(point);
                }
            }
            else {
                // Unlike the smooth case, these points are not mapped through the matrix.
                for (int j = 0; j < this.pointCount; j += 2) {
                    final PointPoolItem point = PointPoolItem.obtain();
                    point.x = this.points[j];
                    point.y = this.points[j + 1];
                    list.add(point);
                }
            }
        }
    }

    @Override
    public void applyMatrix(final boolean horizontal, final float pivotX, final float pivotY, final Matrix matrix) {
        float scaleX;
        float scaleY;
        // Horizontal mirrors x about pivotX; otherwise y is mirrored about pivotY. The caller's
        // matrix is overwritten as scratch for the path.
        if (horizontal) {
            scaleX = -1.0f;
            scaleY = 1.0f;
        }
        else {
            scaleX = 1.0f;
            scaleY = -1.0f;
        }
        if (ColorConstants.usesMatrix(this)) {
            this.matrix.postScale(scaleX, scaleY, pivotX, pivotY);
            this.updateBounds();
            matrix.setScale(scaleX, scaleY, pivotX, pivotY);
            this.path.transform(matrix);
        }
        else {
            this.bounds.left = Float.MAX_VALUE;
            this.bounds.top = Float.MAX_VALUE;
            this.bounds.right = -3.4028235E38f;
            this.bounds.bottom = -3.4028235E38f;
            for (int i = 0; i < this.pointCount; i += 2) {
                this.points[i] = (this.points[i] - pivotX) * scaleX + pivotX;
                this.points[i + 1] = (this.points[i + 1] - pivotY) * scaleY + pivotY;
                if (this.points[i] > this.bounds.right) {
                    this.bounds.right = this.points[i];
                }
                if (this.points[i + 1] > this.bounds.bottom) {
                    this.bounds.bottom = this.points[i + 1];
                }
                if (this.points[i] < this.bounds.left) {
                    this.bounds.left = this.points[i];
                }
                if (this.points[i + 1] < this.bounds.top) {
                    this.bounds.top = this.points[i + 1];
                }
            }
            final int padding = ColorItem.strokePadding(this);
            this.bounds.left -= padding;
            this.bounds.top -= padding;
            this.bounds.right += padding;
            this.bounds.bottom += padding;
            matrix.setScale(scaleX, scaleY, pivotX, pivotY);
            this.path.transform(matrix);
        }
    }

    // Swaps in a trimmed copy of the points and returns the previous array.
    @Override
    public float[] getPoints() {
        // The element keeps only the trimmed copy, so the returned array is no longer shared with
        // it.
        final float[] points = new float[this.pointCount];
        if (this.pointCount > 0) {
            System.arraycopy(this.points, 0, points, 0, this.pointCount);
        }
        final float[] previous = this.points;
        this.points = points;
        return previous;
    }

    public void invalidate() {
        ((ColorItem)ColorPickerBinder.get(this.type)).updatePath(this);
    }

    public final void addPoint(final float x, final float y) {
        this.ensureCapacity(this.pointCount + 2);
        this.points[this.pointCount++] = x;
        this.points[this.pointCount++] = y;
    }

    public void setFlags(final int flags) {
        final int oldFlags = this.flags;
        if (oldFlags != flags) {
            this.flags = flags;
            // Only a change in the 0x38 group triggers a path rebuild, the same group that
            // setStrokeWidth treats as needing invalidate.
            if ((oldFlags & 0x38) != (flags & 0x38)) {
                this.invalidate();
            }
        }
    }

    public final void ensureCapacity(final int capacity) {
        if (capacity > this.points.length) {
            // Grows by a fixed 200 floats, which covers addPoint's request for two more. Only the
            // used pointCount floats are copied.
            final float[] points = new float[this.points.length + 200];
            System.arraycopy(this.points, 0, points, 0, this.pointCount);
            this.points = points;
        }
    }

    public final boolean hasText() {
        return this.label != null && this.label.text != null && this.label.text.length() > 0;
    }

    public final float getMinX() {
        // Types 3 and 4 keep two corners, so the smaller corner x is used. Any other type except
        // smooth type 11 uses the first point. Every branch expects at least one point.
        if (this.type == 3 || this.type == 4) {
            return Math.min(this.points[0], this.points[2]);
        }
        if (this.type == 11 && this.smooth) {
            float min = Float.MAX_VALUE;
            for (int i = 0; i < this.pointCount; i += 2) {
                if (this.points[i] < min) {
                    min = this.points[i];
                }
            }
            return min;
        }
        return this.points[0];
    }

    public final float getCenterY() {
        if (this.type == 3 || this.type == 4) {
            // Types 3 and 4 use the middle of the two corner y values. Smooth type 11 uses the
            // middle of its y range.
            return (this.points[1] + this.points[3]) / 2.0f;
        }
        if (this.type == 11 && this.smooth) {
            float minY = Float.MAX_VALUE;
            float maxY = -3.4028235E38f;
            for (int i = 0; i < this.pointCount; i += 2) {
                if (this.points[i + 1] > maxY) {
                    maxY = this.points[i + 1];
                }
                if (this.points[i + 1] < minY) {
                    minY = this.points[i + 1];
                }
            }
            return (minY + maxY) / 2.0f;
        }
        return this.points[1];
    }

    public final void pushToEditor() {
        // The points are smoothed in place over the first pointCount floats, then the path is
        // rebuilt from them.
        com.selrara.fiinote.editor.gesture2.GaussianSmoother.of(com.selrara.fiinote.editor.gesture2.SmoothingKind.DEFAULT).smooth(this.points, this.pointCount);
        this.invalidate();
    }

    public final void updateBounds() {
        this.bounds.left = Float.MAX_VALUE;
        this.bounds.top = Float.MAX_VALUE;
        this.bounds.right = -3.4028235E38f;
        this.bounds.bottom = -3.4028235E38f;
        for (int i = 0; i < this.pointCount; i += 2) {
            if (this.points[i] > this.bounds.right) {
                this.bounds.right = this.points[i];
            }
            if (this.points[i + 1] > this.bounds.bottom) {
                this.bounds.bottom = this.points[i + 1];
            }
            if (this.points[i] < this.bounds.left) {
                this.bounds.left = this.points[i];
            }
            if (this.points[i + 1] < this.bounds.top) {
                this.bounds.top = this.points[i + 1];
            }
        }
        // width is taken from the unmapped point box, before mapRect applies the matrix. Example:
        // x from 0 to 40 with a 2x scale matrix gives width 40, while the bounds span 0 to 80
        // before padding.
        this.width = (int)this.bounds.width();
        this.matrix.mapRect(this.bounds);
        final int padding = ColorItem.strokePadding(this);
        this.bounds.left -= padding;
        this.bounds.top -= padding;
        this.bounds.right += padding;
        this.bounds.bottom += padding;
    }
}
