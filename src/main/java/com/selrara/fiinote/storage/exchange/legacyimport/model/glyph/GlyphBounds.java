package com.selrara.fiinote.storage.exchange.legacyimport.model.glyph;

/**
 * Integer bounds of glyph points; all zero until the first point is included.
 */
public final class GlyphBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
    private boolean empty = true;

    public final void include(int x, int y) {
        if (empty) {
            left = right = x;
            top = bottom = y;
            empty = false;
            return;
        }
        if (x < left) left = x;
        if (x > right) right = x;
        if (y < top) top = y;
        if (y > bottom) bottom = y;
    }
}
