package com.selrara.fiinote.editor.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The tools popup of the keyboard toolbar. Its buttons, in order: select all, select the
 * paragraph, select the tag, and the clipboard paste; the popup closes after each.
 */
final class ToolsClickListener implements View.OnClickListener {
	final SelectionToolbar toolbar;
	final PopupWindow window;

	ToolsClickListener(SelectionToolbar toolbar, PopupWindow window) {
		this.toolbar = toolbar;
		this.window = window;
	}

	@Override
	public final void onClick(View v) {
		int index = ((ViewGroup) v.getParent()).indexOfChild(v);
		SpanUtils text = toolbar.host.getEditor().categoryController;
		if (index == 0) text.selectAll();
		else if (index == 1) text.selectParagraph();
		else if (index == 2) text.selectTag();
		else text.paste();
		window.dismiss();
	}
}
