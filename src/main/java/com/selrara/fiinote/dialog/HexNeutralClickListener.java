/*
 * Empty handler given to the builder for the HEX button; SymbolsDialog.bindHexButton later
 * replaces that button's click handling with HexInputClickListener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class HexNeutralClickListener implements
		android.content.DialogInterface.OnClickListener {

	private final SymbolsDialog owner;

	HexNeutralClickListener(SymbolsDialog symbolsDialog) {
		owner = symbolsDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
