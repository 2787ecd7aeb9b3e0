/*
 * Passes the tapped row's own position to the popup list's listener, and dismisses the popup when
 * there is no listener or the listener returns true.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * A tap on a marked row picks that row.
 */
final class ItemRowClickListener implements View.OnClickListener {
	final SelectionAdapter adapter;
	final int position;

	ItemRowClickListener(SelectionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		// A false return from onItemSelected leaves the popup open.
		if (adapter.popupList.listContainer == null || adapter.popupList.listContainer.onItemSelected(position)) {
			adapter.popupList.dismissPopup();
		}
	}
}
