/*
 * Forwards a view click to LoginDialog.startSync, passing along the owning dialog.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class StartSyncListener implements View.OnClickListener {
	final LoginDialog owner;

	StartSyncListener(final LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View view) {
		LoginDialog.startSync(owner);
	}
}
