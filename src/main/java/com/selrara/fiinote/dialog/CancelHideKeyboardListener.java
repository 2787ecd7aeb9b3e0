/*
 * Negative-button handler for the text input dialog that hides the soft keyboard from the input
 * field and then cancels the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.util.FileUtils;

final class CancelHideKeyboardListener implements DialogInterface.OnClickListener {

	final TextInputDialog owner;

	final EditText input;

	CancelHideKeyboardListener(TextInputDialog owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		FileUtils.hideKeyboard(input);
		// Cancelling rather than dismissing also runs the dialog's cancel listener.
		dialog.cancel();
	}
}
