package com.selrara.fiinote.android;

import android.text.NoCopySpan;
import android.text.SpanWatcher;
import android.text.Spannable;

/**
 * Base of the watchers that replay span changes of one text (source) into another (target) at an
 * offset. As a NoCopySpan it stays with the text it is set on: copies and mirrors never carry it.
 */
public abstract class SpanWatcherBase implements SpanWatcher, NoCopySpan {
    protected final Spannable source;
    protected final Spannable target;
    protected final int offset;

    protected SpanWatcherBase(Spannable source, Spannable target, int offset) {
        this.source = source;
        this.target = target;
        this.offset = offset;
    }
}
