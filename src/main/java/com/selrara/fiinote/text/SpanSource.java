package com.selrara.fiinote.text;

/**
 * Implemented by objects that can hand back a FormatElement.
 */
public interface SpanSource {
    FormatElement getSpan();
}
