/*
 * Click handler for extended item 2; it opens an EditorOptionsDialog, passing the panel itself
 * along with its activity.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dialog.EditorOptionsDialog;

final class RunTaskClickListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	RunTaskClickListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		new EditorOptionsDialog(this.adapter.panel.activity, this.adapter.panel).show();
	}
}
