/*
 * Dialog button handler that cancels its own dialog when any button is clicked.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	DismissDialogListener(FiiNote fiiNote) {
		note = fiiNote;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
