/*
 * Login button handler for the register dialog: it clears field errors, closes the dialog and
 * opens the login dialog with the same origin value.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {

	final RegisterDialog owner;

	SkipClickListener(RegisterDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		owner.clearErrors();
		owner.dialog.dismiss();
		LoginDialog.showDialog(owner.activity, owner.origin);
	}
}
