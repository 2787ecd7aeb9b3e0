/*
 * Placeholder for the register dialog's register button; bindButtons replaces its click handling
 * with SubmitClickListener once the dialog is shown.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class PositiveNoopClickListener implements DialogInterface.OnClickListener {

	final RegisterDialog owner;

	PositiveNoopClickListener(RegisterDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
