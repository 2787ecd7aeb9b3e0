/*
 * Runnable that AttachmentSpan.onClick passes to FileUtils.runWithPermission; when run, it opens
 * the span in the editor's picture view.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.editor.FiiNote;

final class OpenAttachmentTask implements Runnable {

	final AttachmentSpan span;
	final FiiNote note;

	OpenAttachmentTask(AttachmentSpan span, FiiNote note) {
		this.span = span;
		this.note = note;
	}

	@Override
	public final void run() {
		note.editor.picView.openSpan(span);		
	}


}
