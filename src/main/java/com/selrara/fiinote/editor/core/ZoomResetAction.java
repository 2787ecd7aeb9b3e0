package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * The zoom prompt's reset: the page goes back to zoom 1 from the top left of the current view.
 */
final class ZoomResetAction implements View.OnClickListener {
	final Editor editor;

	ZoomResetAction(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.host.setPromptVisible(false);
		((FiiNote) editor.host).messageBar.hide(0);
		if (editor.zoom != 1.0F) {
			editor.scrollForZoom(1.0F, 0, 0);
			editor.zoom = 1.0F;
			editor.host.onZoomChanged();
			editor.invalidate();
		}
	}
}
