/*
 * Negative-button handler that only resets the shared login state; the AlertDialog closes itself
 * after the click.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ResetNegativeListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	final LoginDialog owner;
	ResetNegativeListener(final LoginDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		LoginDialog.resetLoginState();
	}
}
