/*
 * Cancel handler for the symbols dialog: hides the soft keyboard that the dialog forces visible,
 * then cancels without saving the edited symbols.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;

final class SymbolsCancelListener implements
		android.content.DialogInterface.OnClickListener {

	private final SymbolsDialog owner;

	SymbolsCancelListener(SymbolsDialog symbolsDialog) {
		owner = symbolsDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FileUtils.hideKeyboard(owner.editText);
		dialog.cancel();
	}
}
