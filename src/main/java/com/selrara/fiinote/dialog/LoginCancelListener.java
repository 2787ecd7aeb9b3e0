/*
 * On cancel, and only while a LoginDialog instance is registered, clears the login state and, if
 * the dialog's activity is a LoginActivity, finishes that activity as well.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.LoginActivity;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
	final LoginDialog owner;
	LoginCancelListener(final LoginDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (LoginDialog.instance != null) {
			LoginDialog.resetLoginState();
			if (owner.activity instanceof LoginActivity) {
				((LoginActivity)owner.activity).finish();
			}
		}
	}
}
