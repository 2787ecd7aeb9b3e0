/*
 * Click handler for extended item 1; like item 0, it hands the activity and
 * LeftMenuPanel3.secondHandler to LeftMenuLauncher, here to openNewTaskAction.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class OpenSecondItemClickListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	OpenSecondItemClickListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		LeftMenuLauncher.openNewTaskAction(this.adapter.panel.activity, LeftMenuPanel3.secondHandler);
	}
}
