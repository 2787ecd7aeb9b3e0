/*
 * Show listener that sets the text input dialog's OK button state once the dialog is displayed and
 * its buttons exist.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class UpdateOnShowListener implements DialogInterface.OnShowListener {

	final TextInputDialog owner;

	UpdateOnShowListener(TextInputDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		owner.updateOkButton();
	}
}
