package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	ExitDialogClickListener(FiiNote fiiNote) {
		note = fiiNote;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// onDismissed saves the note before finish, the same order the calendar and browser exits use.
		note.onDismissed(); note.finish();
	}
}
