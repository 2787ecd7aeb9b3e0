/*
 * Negative-button handler for the charset dialog; cancelling the dialog also triggers its cancel
 * listener, DismissCancelListener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final CharsetDialog owner;

	CancelClickListener(CharsetDialog owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
