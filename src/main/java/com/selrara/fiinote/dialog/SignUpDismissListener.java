/*
 * Cancel listener for SignUpDialog with an empty body, so cancelling only closes the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SignUpDismissListener implements DialogInterface.OnCancelListener{
	final SignUpDialog owner;
	SignUpDismissListener(SignUpDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onCancel(DialogInterface dl){
	}
};
