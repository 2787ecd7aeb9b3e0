/*
 * Copies the saved email suggestion into the sign-up email field, clears its error, focuses it and
 * hides the keyboard.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class SuggestionClickListener implements View.OnClickListener{
	final SignUpDialog owner;
	final String text;
	SuggestionClickListener(SignUpDialog owner, String text){
		this.owner = owner;
		this.text = text;
	}
	@Override
	public final void onClick(View v){
		owner.emailField.setText(text);
		owner.emailField.setError(null);
		owner.emailField.requestFocus();
		owner.hideKeyboard();
	}
};
