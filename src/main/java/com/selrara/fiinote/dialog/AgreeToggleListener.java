/*
 * Flips the checked state of the tapped CheckedTextView, the agreement box in SignUpDialog, on
 * every click.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckedTextView;

final class AgreeToggleListener implements View.OnClickListener{
	final SignUpDialog owner;
	AgreeToggleListener(SignUpDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View dialog){
		CheckedTextView ctv = (CheckedTextView)dialog;
		ctv.setChecked(!ctv.isChecked());
	}
};
