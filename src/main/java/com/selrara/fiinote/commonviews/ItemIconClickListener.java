package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * A tap on a marked row's icon picks that row's second action: the listener gets the row's
 * position past the items (items.length + position), which the menus read as the icon's choice.
 */
final class ItemIconClickListener implements View.OnClickListener {
	final SelectionAdapter adapter;
	final int position;

	ItemIconClickListener(SelectionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.popupList.listContainer == null || adapter.popupList.listContainer.onItemSelected(adapter.items.length + position)) {
			adapter.popupList.dismissPopup();
		}
	}
}
