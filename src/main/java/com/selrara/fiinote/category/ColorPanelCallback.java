package com.selrara.fiinote.category;

import android.view.View;

/**
 * Closing the colour panel of a category stores the picked colour for it.
 */
final class ColorPanelCallback implements com.selrara.fiinote.commonviews.ViewCallback {
	final CategoryContextMenu menu;

	ColorPanelCallback(CategoryContextMenu menu) {
		this.menu = menu;
	}

	@Override
	public final boolean onAction(View view, boolean force) {
		if (menu.colorPicker != null) {
			CategoryContextMenu.applyColor(menu, menu.colorPicker.getColor());
			menu.colorPicker = null;
		}
		menu.host.lastKey = null;
		return true;
	}
}
