package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dialog.TaskProgressDialog;

/**
 * On confirm, runs OpenNoteTask inside a progress dialog typed to a Boolean result.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	ConfirmClickListener(FiiNote fiiNote) {
		note = fiiNote;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new TaskProgressDialog<Boolean>(note, 2131296718, -1, new OpenNoteTask(this)).show();
	}
}
