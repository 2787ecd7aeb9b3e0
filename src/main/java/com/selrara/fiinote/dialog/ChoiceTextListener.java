/*
 * List-item handler that copies the chosen entry of the parent's choices array into its text view
 * and then dismisses the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ChoiceTextListener implements DialogInterface.OnClickListener {

	final ChoiceDialogListener parent;

	ChoiceTextListener(ChoiceDialogListener parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int item) {
		parent.textView.setText(parent.choices[item]);
		dialog.dismiss();
	}
}
