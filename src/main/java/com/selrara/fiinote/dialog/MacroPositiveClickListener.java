/*
 * Empty handler for the builder's positive button; after showing, setupListeners installs
 * MacroActionListener, which deletes or adds macros.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class MacroPositiveClickListener implements
		android.content.DialogInterface.OnClickListener {

	private final MacroDialog owner;

	MacroPositiveClickListener(MacroDialog macroDialog) {
		owner = macroDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
