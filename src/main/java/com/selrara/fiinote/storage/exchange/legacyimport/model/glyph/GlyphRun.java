package com.selrara.fiinote.storage.exchange.legacyimport.model.glyph;

/**
 * Glyph values of one handwritten span, expanded from their stored bytes.
 */
public final class GlyphRun {
    public short[] glyphs;
    public int length;
    public int capacity;
}
