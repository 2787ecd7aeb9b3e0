/*
 * Attached to the second warning text; a click opens a confirm dialog showing the long encryption
 * help string.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.dialog.DialogUtils;
import com.wallet.univer.R;

final class MessageClickListener implements android.view.View.OnClickListener {
	final LeftMenuPanel2 menu;
	final Activity activity;
	
	MessageClickListener(final LeftMenuPanel2 menu, final Activity activity){
		this.menu = menu;
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		DialogUtils.showConfirmDialog((Context) activity, R.string.encrypt_note_help_long);
	}

}
