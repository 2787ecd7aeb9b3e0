/*
 * Empty handler for the builder's neutral button; after showing, setupListeners installs
 * MoveDownListener on that button instead.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class MacroNeutralClickListener implements
		android.content.DialogInterface.OnClickListener {

	private final MacroDialog owner;

	MacroNeutralClickListener(MacroDialog macroDialog) {
		owner = macroDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
