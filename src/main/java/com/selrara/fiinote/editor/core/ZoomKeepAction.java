package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * The zoom prompt's keep: the prompt closes and the zoom stays.
 */
final class ZoomKeepAction implements View.OnClickListener {
	final Editor editor;

	ZoomKeepAction(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.host.setPromptVisible(false);
		((FiiNote) editor.host).messageBar.hide(0);
	}
}
