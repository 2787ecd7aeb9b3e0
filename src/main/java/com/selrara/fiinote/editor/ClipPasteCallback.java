package com.selrara.fiinote.editor;

import com.selrara.fiinote.dialog.Task;

/**
 * Copies the clip's files into the open note, then pastes the copied page content.
 */
final class ClipPasteCallback implements Task<Boolean> {
	final ClipboardController controller;

	ClipPasteCallback(ClipboardController controller) {
		this.controller = controller;
	}

	@Override
	public final Boolean execute() {
		controller.copyAttachmentsToNote();
		return true;
	}

	@Override
	public final void onResult(Boolean result) {
		controller.pasteNoteRef(null, null);
	}
}
