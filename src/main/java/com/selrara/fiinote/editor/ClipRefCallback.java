package com.selrara.fiinote.editor;

import com.selrara.fiinote.dialog.Task;

/**
 * Copies the clip's files into the open note, then pastes the copied text that refers to them.
 */
final class ClipRefCallback implements Task<Boolean> {
	final ClipboardController controller;

	ClipRefCallback(ClipboardController controller) {
		this.controller = controller;
	}

	@Override
	public final Boolean execute() {
		controller.copyAttachmentsToNote();
		return true;
	}

	@Override
	public final void onResult(Boolean result) {
		controller.insertText(controller.toSpanned(null, null));
	}
}
