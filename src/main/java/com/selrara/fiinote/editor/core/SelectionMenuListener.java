package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * The selection's OK button: the copy menu under it, with the extra entry when the selection is a group of several elements.
 */
final class SelectionMenuListener implements View.OnClickListener {
	final SelectionHandler handler;
	final boolean main;
	final boolean hasImage;

	SelectionMenuListener(SelectionHandler handler, boolean main, boolean hasImage) {
		this.handler = handler;
		this.main = main;
		this.hasImage = hasImage;
	}

	@Override
	public final void onClick(View v) {
		SelectionHandler.showCopyMenu(handler, v != null ? v : handler.view, main, hasImage);
	}
}
