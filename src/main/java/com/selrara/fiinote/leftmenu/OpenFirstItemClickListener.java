/*
 * Click handler for extended item 0; it passes the panel's activity and the shared secondHandler
 * callback to LeftMenuLauncher.openNewFolderAction.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class OpenFirstItemClickListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	OpenFirstItemClickListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		LeftMenuLauncher.openNewFolderAction(adapter.panel.activity, LeftMenuPanel3.secondHandler);
	}
}
