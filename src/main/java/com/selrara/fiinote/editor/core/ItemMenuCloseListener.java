package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * A tap on the text of another selected element selects every element.
 */
final class ItemMenuCloseListener implements View.OnClickListener {
	final SelectionHandler handler;

	ItemMenuCloseListener(SelectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		handler.selectAll();
	}
}
