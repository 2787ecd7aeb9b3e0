package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class CancelActionClickListener implements View.OnClickListener {
	final Editor editor;

	CancelActionClickListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		// Only a current mode with type 16 is cancelled; the message bar hides in every
		// case.
		if (this.editor.activity.getEditorMode().current != null && this.editor.activity.getEditorMode().current.type == 16)
			this.editor.activity.getEditorMode().cancel();
		((FiiNote) this.editor.activity).messageBar.hide(0);
	}
}
