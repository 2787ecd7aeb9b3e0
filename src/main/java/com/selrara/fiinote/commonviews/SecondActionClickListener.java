package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * The second action icon of the first row: it counts as item items.length + 1.
 */
final class SecondActionClickListener implements View.OnClickListener {
	final SelectionAdapter adapter;

	SecondActionClickListener(SelectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		adapter.popupList.listContainer.onItemSelected(adapter.items.length + 1);
		adapter.popupList.dismissPopup();
	}
}
