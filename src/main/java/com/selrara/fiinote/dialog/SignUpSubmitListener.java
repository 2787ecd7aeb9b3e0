/*
 * Runs SignUpDialog.submit on the OK button; the dialog closes only if submit dismisses it.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class SignUpSubmitListener implements View.OnClickListener{
	final SignUpDialog owner;
	SignUpSubmitListener(SignUpDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View dialog){
		owner.submit();
	}
};
