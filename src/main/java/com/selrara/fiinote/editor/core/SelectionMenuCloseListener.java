package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * A tap on the selection's text selects every element.
 */
final class SelectionMenuCloseListener implements View.OnClickListener {
	final SelectionHandler handler;

	SelectionMenuCloseListener(SelectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		handler.selectAll();
	}
}
