package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * The second action icon of the first row: it counts as item items.length + 7, as the more menu,
 * the note list's and the calendar's menus read it.
 */
final class SecondActionClickListener implements View.OnClickListener {
	final SelectionAdapter adapter;

	SecondActionClickListener(SelectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		adapter.popupList.listContainer.onItemSelected(adapter.items.length + 7);
		adapter.popupList.dismissPopup();
	}
}
