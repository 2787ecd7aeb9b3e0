package com.selrara.fiinote.storage.exchange.legacyimport.model.glyph;

import android.graphics.Paint;

/**
 * Text metrics of one legacy text block, shared by the glyph layouts of its spans.
 */
public final class LayoutContext {
    /** Height ratio above which a glyph line is fitted into the line rather than kept. */
    public int ipadPage;
    public float scale;
    public Paint.FontMetricsInt fontMetrics;
    public int fontSpacing;
    public float spanWidth;
}
