/*
 * Click handler for one extended-menu cell; it opens a ZoomDialog on the panel's activity and then
 * hides the soft keyboard for that activity.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dialog.ZoomDialog;
import com.selrara.fiinote.util.FileUtils;

final class ExecuteActionClickListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	ExecuteActionClickListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		new ZoomDialog(this.adapter.panel.activity).show();
		FileUtils.hideKeyboard(this.adapter.panel.activity);
	}
}
