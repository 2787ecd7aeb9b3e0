package com.selrara.fiinote.editor.gesture2;

/**
 * Where a textured stroke has been drawn up to, and the width it had there.
 */
public final class CursorState {
    public float x, y, width;

    public final void reset(final float x, final float y, final float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }
}
