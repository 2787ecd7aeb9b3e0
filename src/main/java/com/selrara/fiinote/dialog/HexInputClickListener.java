/*
 * Opens an input dialog titled HEX when the symbols dialog's neutral button is tapped, passing a
 * HexInputCallback that inserts the entered character.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class HexInputClickListener implements View.OnClickListener {

	final SymbolsDialog owner;

	HexInputClickListener(SymbolsDialog symbolsDialog) {
		owner = symbolsDialog;
	}

	@Override
	public final void onClick(View v) {
		new InputDialog2(owner.ctx, "HEX", 0, 1, null,
				owner.ctx.getString(android.R.string.ok),
				new HexInputCallback(this)).show();
	}
}
