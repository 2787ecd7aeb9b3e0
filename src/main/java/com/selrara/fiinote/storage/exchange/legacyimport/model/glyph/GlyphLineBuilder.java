package com.selrara.fiinote.storage.exchange.legacyimport.model.glyph;

import java.util.ArrayList;

/**
 * The strokes of one handwritten glyph line while it is laid out, in pixels of the block's text
 * size with y 0 on the baseline. The getters hand the result to StrokeData in units of a
 * sixteenth pixel.
 */
public final class GlyphLineBuilder {
    private static final int UNITS = 16;

    /** One stroke: x, y pairs. */
    public static final class Stroke {
        float[] points = new float[16];
        int count;

        final void add(float x, float y) {
            if (count * 2 + 2 > points.length) {
                float[] grown = new float[points.length * 2];
                System.arraycopy(points, 0, grown, 0, count * 2);
                points = grown;
            }
            points[count * 2] = x;
            points[count * 2 + 1] = y;
            count++;
        }
    }

    /** strokeWidth is the product of all scales applied: how far the glyphs were shrunk. */
    public static final class Stats {
        public float strokeWidth = 1.0f;
    }

    public final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    public final Stats stats = new Stats();
    public float left = Float.MAX_VALUE;
    public float top = Float.MAX_VALUE;
    public float right = -Float.MAX_VALUE;
    public float bottom = -Float.MAX_VALUE;
    final LayoutContext context;
    final byte textStyle;
    private Stroke current;

    public GlyphLineBuilder(LayoutContext context, byte textStyle) {
        this.context = context;
        this.textStyle = textStyle;
    }

    private void include(float x, float y) {
        if (x < left) left = x;
        if (x > right) right = x;
        if (y < top) top = y;
        if (y > bottom) bottom = y;
    }

    public final void moveTo(int x, int y) {
        current = new Stroke();
        strokes.add(current);
        current.add(x, y);
        include(x, y);
    }

    public final void addPoint(int x, int y) {
        if (current == null) {
            moveTo(x, y);
            return;
        }
        current.add(x, y);
        include(x, y);
    }

    public final void translate(float dx, float dy) {
        for (Stroke s : strokes)
            for (int i = 0; i < s.count; i++) {
                s.points[i * 2] += dx;
                s.points[i * 2 + 1] += dy;
            }
        if (!strokes.isEmpty()) {
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
        }
    }

    public final void scale(float sx, float sy) {
        scaleAround(sx, sy, 0, 0);
    }

    public final void scaleAround(float sx, float sy, float cx, float cy) {
        for (Stroke s : strokes)
            for (int i = 0; i < s.count; i++) {
                s.points[i * 2] = (s.points[i * 2] - cx) * sx + cx;
                s.points[i * 2 + 1] = (s.points[i * 2 + 1] - cy) * sy + cy;
            }
        if (!strokes.isEmpty()) {
            left = (left - cx) * sx + cx;
            right = (right - cx) * sx + cx;
            top = (top - cy) * sy + cy;
            bottom = (bottom - cy) * sy + cy;
        }
        stats.strokeWidth *= sx;
    }

    /** Units to the em: the block's line spacing. */
    public final int getMaxWidth() {
        return context.fontSpacing * UNITS;
    }

    /** Advance of the line, its right edge. */
    public final int getHeight() {
        return strokes.isEmpty() ? 0 : (int) (right * UNITS + 0.5f);
    }

    /** Top of the ink above the baseline (negative upward). */
    public final int getLineHeight() {
        return strokes.isEmpty() ? 0 : (int) (top * UNITS);
    }

    /** Bottom of the ink. */
    public final int getWidth() {
        return strokes.isEmpty() ? 0 : (int) (bottom * UNITS + 0.5f);
    }

    /** Number of points of each stroke. */
    public final int[] getStrokeEnds() {
        int[] counts = new int[strokes.size()];
        for (int i = 0; i < counts.length; i++)
            counts[i] = strokes.get(i).count;
        return counts;
    }

    /**
     * Each stroke as the marker 32768 followed by x, y, width triples; a width of 0 leaves the pen
     * width to StrokeData.
     */
    public final short[] getPoints() {
        int n = 0;
        for (Stroke s : strokes)
            n += 1 + s.count * 3;
        short[] data = new short[n];
        int k = 0;
        for (Stroke s : strokes) {
            data[k++] = (short) 32768;
            for (int i = 0; i < s.count; i++) {
                data[k++] = toUnits(s.points[i * 2]);
                data[k++] = toUnits(s.points[i * 2 + 1]);
                data[k++] = 0;
            }
        }
        return data;
    }

    private static short toUnits(float v) {
        int u = Math.round(v * UNITS);
        if (u > 32767) u = 32767;
        if (u < -32765) u = -32765;
        return (short) u;
    }
}
