/*
 * When the user confirms, saves the checkbox state as the remember-choice setting and then opens
 * the login dialog for the stored activity with code 0. The setting is saved before the dialog
 * opens.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckedTextView;

import com.selrara.fiinote.storage.AppSettings;

final class CheckboxConfirmListener implements DialogInterface.OnClickListener {
	final ChainsDialog owner;
	final CheckedTextView checkBox;
	final Activity activity;
	
	CheckboxConfirmListener(final ChainsDialog owner, final CheckedTextView checkBox, final Activity activity) {
		this.owner = owner;
		this.checkBox = checkBox;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		AppSettings.setRememberChoice(checkBox.isChecked());
		LoginDialog.showDialog(activity, 0);
	}
}
