/*
 * After the dialog is shown, sets the text of its positive button to opaque grey; this waits for
 * onShow, when the dialog's buttons have been created.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ButtonColorListener implements DialogInterface.OnShowListener {
	final AlertDialog dialog;
	final int buttonId;

	ButtonColorListener(final AlertDialog dialog) {
		this.dialog = dialog;
		this.buttonId = DialogInterface.BUTTON_POSITIVE;
	}

	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		dialog.getButton(buttonId).setTextColor(0xFF808080);
	}
}
