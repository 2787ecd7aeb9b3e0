package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * The icon button of a selected stroke: the copy menu.
 */
final class StrokeMenuIconListener implements View.OnClickListener {
	final SelectionHandler handler;

	StrokeMenuIconListener(SelectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		SelectionHandler.showCopyMenu(handler, v != null ? v : handler.view, false, false);
	}
}
