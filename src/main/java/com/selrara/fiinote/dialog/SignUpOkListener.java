/*
 * Empty handler given to the builder's positive button; bindDialogButtons later puts
 * SignUpSubmitListener on that button's view.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SignUpOkListener implements DialogInterface.OnClickListener{
	final SignUpDialog owner;
	SignUpOkListener(SignUpDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton){
	}
};
