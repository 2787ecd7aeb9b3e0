package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * Dialog button handler that saves the current note with saveNote(true), whichever button
 * triggered it.
 */
final class SaveOnClickListener implements DialogInterface.OnClickListener {
	final FiiNote note;
    SaveOnClickListener(FiiNote fiiNote) {
    	note = fiiNote;
    }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		note.saveNote(true);
	}
}
