/*
 * On click, passes noteId to the note's sectionItems.copyText and then resets QrCodeGenerator;
 * this listener does not dismiss the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.QrCodeGenerator;

final class DeleteNoteClickListener implements
		DialogInterface.OnClickListener {
	final ImportDialog owner;
	final FiiNote note;
	final String noteId;

	DeleteNoteClickListener(ImportDialog owner, FiiNote note, String noteId) {
		this.owner = owner;
		this.note = note;
		this.noteId = noteId;
	}

	public final void onClick(DialogInterface dialog, int which) {
		note.sectionItems.copyText(noteId);
		QrCodeGenerator.reset();
	}
}
