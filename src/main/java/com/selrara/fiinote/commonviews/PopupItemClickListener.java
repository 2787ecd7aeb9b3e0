package com.selrara.fiinote.commonviews;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped row goes to the popup's listener; the popup closes when the listener handled it.
 */
final class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final PopupList popup;

	PopupItemClickListener(PopupList popup) {
		this.popup = popup;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (popup.listContainer == null || popup.listContainer.onItemSelected(position)) {
			popup.dismissPopup();
		}
	}
}
