/*
 * Ignores cancellation: onCancel has an empty body, so cancelling the dialog triggers nothing
 * further.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener {
	@SuppressWarnings("unused")
	final LoginDialog owner;
	NoOpCancelListener(final LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
	}
}
