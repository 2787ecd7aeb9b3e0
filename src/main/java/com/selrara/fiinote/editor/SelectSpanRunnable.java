/*
 * Highlights the attachment span at the note's spanIndex. The index is read when the runnable
 * runs, not when it is built, so later changes to spanIndex take effect.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.text.AttachmentSpan;

final class SelectSpanRunnable implements Runnable {

	final FiiNote note;

	final AttachmentSpan[] spans;

	SelectSpanRunnable(FiiNote note, AttachmentSpan[] spans) {
		this.note = note;
		this.spans = spans;
	}

	@Override
	public final void run() {
		note.editor.selectionHandler.highlightSpan(spans[note.spanIndex]);
	}
}
