/*
 * Confirm handler that shows a please-wait progress dialog running OpenNoteTask.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.TaskProgressDialog;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	ConfirmClickListener(FiiNote fiiNote) {
		note = fiiNote;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The task reaches the activity through this listener's note field, so the listener is
		// passed in rather than the note.
		new TaskProgressDialog<Boolean>(note, R.string.please_wait_label, -1, new OpenNoteTask(this)).show();
	}
}
