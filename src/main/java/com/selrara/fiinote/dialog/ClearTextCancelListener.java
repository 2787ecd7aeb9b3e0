/*
 * Cancel-button handler for a NewItemDialog: it hides the keyboard from the input, then cancels.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.util.FileUtils;

final class ClearTextCancelListener implements DialogInterface.OnClickListener
{
	final NewItemDialog dialog;
	final EditText input;

	ClearTextCancelListener(NewItemDialog dialog, EditText input)
	{
		this.dialog = dialog;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		FileUtils.hideKeyboard(input);
		// The parameter named dialog shadows the field, so this cancels the clicked
		// DialogInterface.
		dialog.cancel();
	}
}
