/*
 * Click handler for the second option of the mode dialog: saves outline mode as true and asks the
 * dialog to refresh its icons and level controls.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

final class ModeOnClickListener implements View.OnClickListener {

	final ModeSelectDialog owner;

	final Context cx;

	ModeOnClickListener(ModeSelectDialog owner, Context cx) {
		this.owner = owner;
		this.cx = cx;
	}

	public final void onClick(View v) {
		AppSettings.setOutlineMode(true);
		owner.updateMode(cx);
	}
}
