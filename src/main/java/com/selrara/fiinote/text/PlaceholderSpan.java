package com.selrara.fiinote.text;

import android.text.style.ReplacementSpan;

/**
 * Base of the spans that draw an object in place of one U+FFFC character. The codec stores them
 * with a start only, since each covers exactly one character.
 */
public abstract class PlaceholderSpan extends ReplacementSpan {
}
