/*
 * Dialog button handler that runs the editor's pending action, whichever button was pressed.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ActionDialogListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	ActionDialogListener(FiiNote fiiNote) {
		note = fiiNote;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		note.performPendingAction();
	}
}
