package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * A tap on a marked row's icon picks that row.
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
		if (adapter.popupList.listContainer == null || adapter.popupList.listContainer.onItemSelected(position)) {
			adapter.popupList.dismissPopup();
		}
	}
}
