/*
 * Binds SignUpDialog's button handlers once the dialog is shown, when getButton can return them.
 * Set only from API level 8.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SignUpShowListener implements DialogInterface.OnShowListener{
	final SignUpDialog owner;
	SignUpShowListener(SignUpDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onShow(DialogInterface dialog){
		owner.bindDialogButtons();
	}
};
