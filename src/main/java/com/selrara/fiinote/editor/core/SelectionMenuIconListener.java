package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * The selection's icon button: the selected elements are deleted.
 */
final class SelectionMenuIconListener implements View.OnClickListener {
	final SelectionHandler handler;

	SelectionMenuIconListener(SelectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		handler.deleteSelection();
	}
}
