package com.selrara.fiinote.category;

import android.view.View;

/**
 * A tap on a category row opens the category; a long press opens its context menu.
 */
final class RowListener implements View.OnClickListener, View.OnLongClickListener {
	final CategoryFragment owner;
	final String key;

	RowListener(CategoryFragment fragment, String key) {
		this.owner = fragment;
		this.key = key;
	}

	@Override
	public final void onClick(View view) {
		this.owner.selectCategory(this.key, false, true, 120);
	}

	@Override
	public final boolean onLongClick(View view) {
		this.owner.lastKey = this.key;
		this.owner.host.openContextMenu(this.owner.searchFrame);
		return true;
	}
}
