package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;

/**
 * The copy menu of a selection: with extra its first entry edits the selection as a group; then
 * copying the selection, and the arrow entry, which brings it to the front.
 */
final class CopyMenuListener implements MenuItemListener {
	final SelectionHandler handler;
	final boolean withExtra;
	final View anchor;

	CopyMenuListener(SelectionHandler handler, boolean withExtra, View anchor) {
		this.handler = handler;
		this.withExtra = withExtra;
		this.anchor = anchor;
	}

	@Override
	public final boolean onItemSelected(int index) {
		if (withExtra) index--;
		if (index == -1) handler.toggleGroup();
		else if (index == 0) handler.copyToClipboard(true);
		else handler.bringToFront();
		return true;
	}

	@Override
	public final void onDismiss() {
		anchor.setPressed(false);
	}
}
