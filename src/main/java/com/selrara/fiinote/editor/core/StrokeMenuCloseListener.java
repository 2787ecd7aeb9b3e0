package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * A tap on "+ A" of a selected stroke makes the line half again as wide.
 */
final class StrokeMenuCloseListener implements View.OnClickListener {
	final SelectionHandler handler;

	StrokeMenuCloseListener(SelectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		handler.scaleStrokeWidth(1.5F);
	}
}
