/*
 * Cancel button handler for SignUpDialog: hides the keyboard for all four fields, then dismisses
 * the dialog.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class SignUpCancelListener implements View.OnClickListener{
	final SignUpDialog owner;
	SignUpCancelListener(SignUpDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View dialog){
		owner.hideKeyboard();
		owner.dialog.dismiss();
	}
};
