/*
 * Forwards every selected position unchanged to TopMenuController.onMenuAction and always reports
 * it handled; dismissal does nothing.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.MenuItemListener;

final class MenuSelectionDelegate implements MenuItemListener {
	final TopMenuController owner;

	MenuSelectionDelegate(TopMenuController controller) {
		owner = controller;
	}

	@Override
	public final void onDismiss() {
	}

	@Override
	public final boolean onItemSelected(int itemIndex) {
		owner.onMenuAction(itemIndex);
		return true;
	}
}
