/*
 * Runs MacroDialog.setupListeners once the dialog is shown, when its buttons and list exist and
 * can be rebound.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class MacroShowListener implements
		android.content.DialogInterface.OnShowListener {

	private final MacroDialog owner;

	MacroShowListener(MacroDialog macroDialog) {
		owner = macroDialog;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		owner.setupListeners();
	}
}
