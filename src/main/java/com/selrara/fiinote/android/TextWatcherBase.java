package com.selrara.fiinote.android;

import android.text.Editable;
import android.text.NoCopySpan;
import android.text.TextWatcher;

/**
 * Base of the watchers that replay edits of one text (source) into another (target) at an offset.
 * As a NoCopySpan it stays with the text it is set on: copies and mirrors never carry it.
 */
public abstract class TextWatcherBase implements TextWatcher, NoCopySpan {
    protected final CharSequence source;
    protected final Editable target;
    protected final int offset;

    protected TextWatcherBase(CharSequence source, Editable target, int offset) {
        this.source = source;
        this.target = target;
        this.offset = offset;
    }
}
