package com.selrara.fiinote.editor.gesture2;

/**
 * Moves a cursor from a planned start toward a target point and width. A planned segment is
 * followed only part of the way per step, so the drawn line lags behind the touch and comes out
 * smoother; after reset the cursor goes straight to the point.
 */
public final class SmoothingFilter {
    // share of the planned segment covered by a full step
    private static final float FOLLOW = 0.5f;

    private float fromX, fromY, fromWidth;
    private float toX, toY, toWidth;

    public final void plan(final float fromX, final float fromY, final float fromWidth, final float toX, final float toY, final float toWidth) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.fromWidth = fromWidth;
        this.toX = toX;
        this.toY = toY;
        this.toWidth = toWidth;
    }

    public final void reset(final float x, final float y, final float width) {
        plan(x, y, width, x, y, width);
    }

    /**
     * Puts the cursor the fraction t of a step along the planned segment.
     */
    public final void step(final CursorState cursor, final float t) {
        final float f = FOLLOW * t;
        cursor.x = fromX + (toX - fromX) * f;
        cursor.y = fromY + (toY - fromY) * f;
        cursor.width = fromWidth + (toWidth - fromWidth) * f;
    }
}
