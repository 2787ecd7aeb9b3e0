package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * The undo button of the prompt shown after handwriting was deleted: the delete is undone.
 */
final class DeleteUndoAction implements View.OnClickListener {
	final Editor editor;

	DeleteUndoAction(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.host.getEditorMode().undo();
		editor.invalidate();
	}
}
