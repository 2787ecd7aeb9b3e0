/*
 * Placeholder for the register dialog's login button; bindButtons replaces its click handling with
 * SkipClickListener once the dialog is shown.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NegativeNoopClickListener implements DialogInterface.OnClickListener {

	final RegisterDialog owner;

	NegativeNoopClickListener(RegisterDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
