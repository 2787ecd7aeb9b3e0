/*
 * Binds the HEX button's click handler once the symbols dialog is shown, when getButton can return
 * the button.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SymbolsShowListener implements
		android.content.DialogInterface.OnShowListener {

	private final SymbolsDialog owner;

	SymbolsShowListener(SymbolsDialog symbolsDialog) {
		owner = symbolsDialog;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		owner.bindHexButton();
	}
}
