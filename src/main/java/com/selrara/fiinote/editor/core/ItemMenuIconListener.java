package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * The icon button of another selected element: the copy menu.
 */
final class ItemMenuIconListener implements View.OnClickListener {
	final SelectionHandler handler;

	ItemMenuIconListener(SelectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		SelectionHandler.showCopyMenu(handler, v != null ? v : handler.view, false, false);
	}
}
