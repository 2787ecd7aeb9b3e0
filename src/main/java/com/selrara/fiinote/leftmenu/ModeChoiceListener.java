/*
 * Saves the choice from ModeChoiceDialogListener's dialog as listMode, which is true only for item
 * 0, then dismisses the dialog.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;

final class ModeChoiceListener implements DialogInterface.OnClickListener {
	final ModeChoiceDialogListener dialog;

	ModeChoiceListener(ModeChoiceDialogListener dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		AppSettings.setListMode(which == 0);
		dialogInterface.dismiss();
	}
}
