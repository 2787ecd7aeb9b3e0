/*
 * Positive-button handler that, like ResetNegativeListener, only resets the shared login state and
 * leaves the AlertDialog to close itself.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ResetPositiveListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	final LoginDialog owner;
	ResetPositiveListener(final LoginDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		LoginDialog.resetLoginState();
	}
}
