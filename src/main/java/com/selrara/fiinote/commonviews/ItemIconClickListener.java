package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * A tap on a marked row's icon picks that row's second action: the listener gets the icon's slot
 * past the items (items.length + 0 for indexA's row up to + 5 for indexF's; the first row's action
 * icons follow at + 6 to + 8), which the menus read as the icon's choice.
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
		int slot = position == adapter.indexA ? 0 : position == adapter.indexB ? 1 : position == adapter.indexC ? 2
				: position == adapter.indexD ? 3 : position == adapter.indexE ? 4 : position == adapter.indexF ? 5 : position;
		if (adapter.popupList.listContainer == null || adapter.popupList.listContainer.onItemSelected(adapter.items.length + slot)) {
			adapter.popupList.dismissPopup();
		}
	}
}
