/*
 * Acts on a choice in the page navigator's more popup: index 0 opens the colour picker with the
 * theme's default colour, 1 and 2 insert a page above or below, and any other index deletes the
 * page. Each choice returns true.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.ThemePaints;

/**
 * MenuItemListener for the "more" popup of the page-navigation buttons.
 */
final class MorePopupListener implements MenuItemListener {
	final PageNavigator navigator;

	MorePopupListener(PageNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public final boolean onItemSelected(int index) {
		if (index == 0) {
			navigator.editor.dataCache.showColorPicker(1, ThemePaints.defaultColor, 255);
		} else if (index == 1) {
			navigator.editor.editor.pageBar.insertPageAbove();
		} else if (index == 2) {
			navigator.editor.editor.pageBar.insertPageBelow();
		} else {
			navigator.editor.editor.pageBar.deletePage();
		}
		return true;
	}

	@Override
	public final void onDismiss() {
	}
}
