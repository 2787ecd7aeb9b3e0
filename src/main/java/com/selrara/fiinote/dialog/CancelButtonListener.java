/*
 * Cancels the dialog on a button press, so any OnCancelListener set on that dialog then runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	final LoginDialog owner;
	
	CancelButtonListener(final LoginDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.cancel();
	}
}
