/*
 * Bound to the first cell of the short action grid; a click switches the panel to extended mode
 * and rebuilds the grid.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ToggleExtendedClickListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	ToggleExtendedClickListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		this.adapter.panel.enableExtended();
	}
}
