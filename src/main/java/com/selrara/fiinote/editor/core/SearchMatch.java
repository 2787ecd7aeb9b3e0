/*
 * Mutable holder for one match: start and end offsets, a pattern and a replacement string.
 */
package com.selrara.fiinote.editor.core;

import java.util.regex.Pattern;

final class SearchMatch {
    public int start, end;
    public Pattern pattern;
    public String replacement;
}
