package com.selrara.fiinote.h.c.legacyimport;

/**
 * A link span holding a nested text block, parsed once the spans of its own block are read.
 */
final class PendingSpan {
    byte[] data;
    int offset;
    int start;
    int end;
}
