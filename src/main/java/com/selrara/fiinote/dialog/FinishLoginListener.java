/*
 * Forwards a click to LoginDialog.finishLogin, which closes sign-in and opens RegisterDialog in
 * the same mode.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class FinishLoginListener implements View.OnClickListener{
	final LoginDialog owner;
	FinishLoginListener(LoginDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View v){
		owner.finishLogin();
	}
};
