/*
 * Treats a long press on a popup row as a selection: the position goes to the listener, and the
 * popup closes when there is none or it returns true.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press picks the row like a tap does.
 */
final class PopupItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final PopupList popup;

	PopupItemLongClickListener(PopupList popup) {
		this.popup = popup;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (popup.listContainer == null || popup.listContainer.onItemSelected(position)) {
			popup.dismissPopup();
		}
		// Returning true consumes the long press, so the row's normal click does not also fire.
		return true;
	}
}
