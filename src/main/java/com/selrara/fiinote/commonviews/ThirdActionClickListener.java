package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * The third action icon of the first row: it counts as item items.length + 8, as the more menu,
 * the note list's and the calendar's menus read it.
 */
final class ThirdActionClickListener implements View.OnClickListener {
	final SelectionAdapter adapter;

	ThirdActionClickListener(SelectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		adapter.popupList.listContainer.onItemSelected(adapter.items.length + 8);
		adapter.popupList.dismissPopup();
	}
}
