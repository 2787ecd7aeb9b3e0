/*
 * Empty handler given to the builder's negative button; bindDialogButtons later puts
 * SignUpCancelListener on that button's view.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SignUpNoOpCancelListener implements DialogInterface.OnClickListener{
	final SignUpDialog owner;
	SignUpNoOpCancelListener(SignUpDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton){
	}
};
