package com.selrara.fiinote.preview;

/**
 * A cached slice of a page's text, start to end of page pageIndex (0 the note text, then the text
 * elements of the body).
 */
public final class SliceEntry extends PreviewEntry {
    public int pageIndex;
    public int start;
    public int end;
}
