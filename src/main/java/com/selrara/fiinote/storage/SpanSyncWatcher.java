/*
 * Copies span changes made on a document's visible text onto its full text, shifting each position
 * by visibleStart, and does nothing when both are the same object. NoCopySpan spans are never
 * copied.
 */
package com.selrara.fiinote.storage;

import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;

import com.selrara.fiinote.text.FormatElement;

final class SpanSyncWatcher extends com.selrara.fiinote.android.SpanWatcherBase {
	final NoteDocument owner;
	public SpanSyncWatcher(NoteDocument _owner) {
		super(null, null, 0);
		owner = _owner;
	}
	@Override
	public final void onSpanAdded(Spannable spannable, Object span, int start, int end) {
		if(owner.visibleText!=owner.text) {
			// FormatElement spans carry their own flags from getTypeId, and others use exclusive
			// bounds. Example: with visibleStart 100, a span at 5..10 lands at 105..110.
			if(!(span instanceof NoCopySpan))
				owner.text.setSpan(span, start+owner.visibleStart, end+owner.visibleStart,span instanceof FormatElement ? ((FormatElement)span).getTypeId() : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	@Override
	public final void onSpanChanged( Spannable spannable, Object span, int oldStart, int oldEnd, int newStart, int newEnd) {
		if(owner.visibleText!=owner.text) {
			if(!(span instanceof NoCopySpan))
				owner.text.setSpan(span, newStart+owner.visibleStart,newEnd+owner.visibleStart, span instanceof FormatElement ? ((FormatElement)span).getTypeId() : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	@Override
	public final void onSpanRemoved(Spannable spannable, Object span, int start, int end) {
		if(owner.visibleText!=owner.text) {
			// removeSpan finds the span by object, so no offset is needed.
			if(!(span instanceof NoCopySpan))
				owner.text.removeSpan(span);
		}
	}
}
