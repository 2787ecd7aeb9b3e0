/*
 * Empty item handler that setAdapter requires; row taps are handled by MacroItemClickListener,
 * which setupListeners installs on the list.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class MacroChoiceClickListener implements
		android.content.DialogInterface.OnClickListener {

	private final MacroDialog owner;

	MacroChoiceClickListener(MacroDialog macroDialog) {
		owner = macroDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
