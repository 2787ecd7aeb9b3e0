/*
 * Binds LoginDialog's button handlers once the dialog is shown, the earliest point its buttons
 * exist. Used from API level 8.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class LoginShowListener implements DialogInterface.OnShowListener{
	final LoginDialog owner;
	LoginShowListener(LoginDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onShow(DialogInterface dialog){
		owner.bindDialogButtons();
	}
}
