/*
 * Forwards a view click to the owning LoginDialog's submit method.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class SyncButtonListener implements View.OnClickListener {
	final LoginDialog owner;
	
	SyncButtonListener(final LoginDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final View view) {
		owner.submit();
	}
}
