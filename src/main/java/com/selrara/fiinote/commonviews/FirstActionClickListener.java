package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * The first action icon of the first row: it counts as item items.length + 6, as the more menu,
 * the note list's and the calendar's menus read it.
 */
final class FirstActionClickListener implements View.OnClickListener {
	final SelectionAdapter adapter;

	FirstActionClickListener(SelectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		adapter.popupList.listContainer.onItemSelected(adapter.items.length + 6);
		adapter.popupList.dismissPopup();
	}
}
