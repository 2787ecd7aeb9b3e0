/*
 * Ends the login flow on a view click: clears the fields, resets the login state, dismisses the
 * dialog, and finishes the hosting activity if it is a LoginActivity.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.editor.LoginActivity;

final class LoginDoneListener implements View.OnClickListener {
	final LoginDialog owner;
	
	LoginDoneListener(final LoginDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final View view) {
		owner.clearFields();
		LoginDialog.resetLoginState();
		owner.dialog.dismiss();
		if (owner.activity instanceof LoginActivity)
			((LoginActivity)owner.activity).finish();
	}
}
