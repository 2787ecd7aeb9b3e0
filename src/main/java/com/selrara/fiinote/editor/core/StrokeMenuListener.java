package com.selrara.fiinote.editor.core;

import android.view.View;
import com.selrara.fiinote.canvas.element.DrawElement;

/**
 * The colour button of a selected stroke: its colour toolbar.
 */
final class StrokeMenuListener implements View.OnClickListener {
	final SelectionHandler handler;
	final DrawElement item;

	StrokeMenuListener(SelectionHandler handler, DrawElement item) {
		this.handler = handler;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		SelectionHandler.showColorToolbar(handler, item.type == 4 ? 14 : 13);
	}
}
