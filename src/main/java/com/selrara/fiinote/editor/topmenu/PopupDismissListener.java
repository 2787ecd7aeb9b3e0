/*
 * Dismiss callback that keeps a ColorPopup reference; when the popup is dismissed it takes no
 * action.
 */
package com.selrara.fiinote.editor.topmenu;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
	final ColorPopup popup;

	PopupDismissListener(ColorPopup popup) {
		super();
		this.popup = popup;
	}

	@Override
	public final void onDismiss() {
	}
}
