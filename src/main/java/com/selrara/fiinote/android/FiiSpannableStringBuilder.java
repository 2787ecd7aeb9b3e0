package com.selrara.fiinote.android;

import android.text.Layout;
import android.text.SpanWatcher;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.LineHeightSpan;

import com.selrara.fiinote.text.AlignmentSpan2;

/**
 * The text buffer of notes and editors. Pieces cut from it are of this class too. It can carry a
 * line height rule for its layouts, and keeps one alignment per paragraph across edits.
 */
public class FiiSpannableStringBuilder extends SpannableStringBuilder {

    /**
     * Placeholder records read into this text; from 1500 on the note is shown in chunks.
     */
    public int arg;

    private LineHeightSpan lineHeight;

    public FiiSpannableStringBuilder() {
        super();
    }

    public FiiSpannableStringBuilder(CharSequence text) {
        super(text);
    }

    public FiiSpannableStringBuilder(CharSequence text, int start, int end) {
        super(text, start, end);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new FiiSpannableStringBuilder(this, start, end);
    }

    public final LineHeightSpan getLineHeight() {
        return lineHeight;
    }

    /**
     * The rule covers the whole text and grows with it; null removes it. It is never copied with
     * the text (the TextConstants rules are NoCopySpans).
     */
    public final void setLineHeight(LineHeightSpan span) {
        if (lineHeight != null) removeSpan(lineHeight);
        lineHeight = span;
        if (span != null) setSpan(span, 0, length(), SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Drops what only layouts need, the line height rule; the next layout sets it again.
     */
    public final void compact() {
        setLineHeight(null);
    }

    /**
     * Tells the watchers that span changed over start..end, so views and layouts measure and draw
     * that range again. The span need not be set on this text. The mirroring watchers are left
     * out: no span of this text changed, so there is nothing to copy.
     */
    public final void updateSpan(Object span, int start, int end) {
        SpanWatcher[] watchers = getSpans(start, end, SpanWatcher.class);
        for (SpanWatcher watcher : watchers) {
            if (!(watcher instanceof SpanWatcherBase))
                watcher.onSpanChanged(this, span, start, end, start, end);
        }
    }

    /**
     * Gives the paragraphs from the one holding start to the one holding end a single alignment,
     * after an edit joined or split them: the alignment in force at start, stretched over them,
     * or none when normal is set. Other alignment spans are cut back to outside those paragraphs.
     * Returns the alignment the paragraphs now have.
     */
    public final Layout.Alignment resetAlignment(int start, int end, boolean normal) {
        int paraStart = start == 0 ? 0 : TextUtils.lastIndexOf(this, '\n', start - 1) + 1;
        int paraEnd = TextUtils.indexOf(this, '\n', end);
        paraEnd = paraEnd < 0 ? length() : paraEnd + 1;
        AlignmentSpan[] spans = getSpans(paraStart, paraEnd, AlignmentSpan.class);
        if (spans.length == 0) return Layout.Alignment.ALIGN_NORMAL;

        // Layouts take the last alignment span over a paragraph, so the same choice is made here
        // for the paragraph at start.
        int firstEnd = TextUtils.indexOf(this, '\n', start);
        firstEnd = firstEnd < 0 ? length() : firstEnd + 1;
        AlignmentSpan kept = null;
        if (!normal) {
            AlignmentSpan[] first = getSpans(paraStart, firstEnd, AlignmentSpan.class);
            if (first.length > 0) kept = first[first.length - 1];
        }

        for (AlignmentSpan span : spans) {
            int spanStart = getSpanStart(span);
            int spanEnd = getSpanEnd(span);
            int flags = getSpanFlags(span);
            if (span == kept) {
                if (spanStart > paraStart || spanEnd < paraEnd)
                    setSpan(span, Math.min(spanStart, paraStart), Math.max(spanEnd, paraEnd), flags);
            } else if (spanStart < paraStart) {
                setSpan(span, spanStart, paraStart, flags);
                if (spanEnd > paraEnd)
                    setSpan(new AlignmentSpan2(span.getAlignment()), paraEnd, spanEnd, flags);
            } else if (spanEnd > paraEnd) {
                setSpan(span, paraEnd, spanEnd, flags);
            } else {
                removeSpan(span);
            }
        }
        return kept == null ? Layout.Alignment.ALIGN_NORMAL : kept.getAlignment();
    }
}
