/*
 * Dialog button handler that cancels the dialog it is attached to, whichever button was pressed.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	CancelDialogListener(FiiNote fiiNote) {
		note = fiiNote;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
