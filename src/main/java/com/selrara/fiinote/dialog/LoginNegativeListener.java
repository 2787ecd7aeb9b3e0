package com.selrara.fiinote.dialog;

import android.view.View;

/**
 * The login dialog's cancel button: it gives up the login, asking first in mode 2.
 */
final class LoginNegativeListener implements View.OnClickListener {
	final LoginDialog owner;

	LoginNegativeListener(final LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View view) {
		owner.cancelLogin();
	}
}
