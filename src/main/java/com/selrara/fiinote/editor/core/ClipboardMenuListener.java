/*
 * Handles picks in the keyboard toolbar's clipboard menu by passing each one to the editor's
 * category controller; closing the menu does nothing.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.MenuItemListener;

/**
 * The clipboard menu of the keyboard toolbar: copy, cut, paste.
 */
final class ClipboardMenuListener implements MenuItemListener {
	final SelectionToolbar toolbar;

	ClipboardMenuListener(SelectionToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final boolean onItemSelected(int index) {
		// Row 0 copies and row 1 cuts; any other index, including 2, pastes.
		if (index == 0) toolbar.host.getEditor().categoryController.copy();
		else if (index == 1) toolbar.host.getEditor().categoryController.cut();
		else toolbar.host.getEditor().categoryController.paste();
		return true;
	}

	@Override
	public final void onDismiss() {
	}
}
