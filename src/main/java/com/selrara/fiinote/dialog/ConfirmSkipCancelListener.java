package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/**
 * Declines to skip the login: only the question closes, the login dialog stays open.
 */
final class ConfirmSkipCancelListener implements DialogInterface.OnClickListener {
	final LoginDialog owner;

	ConfirmSkipCancelListener(final LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
