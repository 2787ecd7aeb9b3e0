package com.selrara.fiinote.commonviews;

import android.widget.PopupWindow;

/**
 * Tells the popup's listener that the popup closed.
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
	final PopupList popup;

	PopupDismissListener(PopupList popup) {
		this.popup = popup;
	}

	@Override
	public final void onDismiss() {
		if (popup.listContainer != null) {
			popup.listContainer.onDismiss();
		}
	}
}
