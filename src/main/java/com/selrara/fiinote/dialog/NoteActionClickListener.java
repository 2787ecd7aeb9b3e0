/*
 * Handles a choice for a received file. Index 0 sends the file content through the note's
 * sectionValues, and index 1 imports it as a shared file into the notes store. Any other index
 * only closes the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.h.c.legacyimport.ShareFileImporter;
import com.selrara.fiinote.transfer.AttachmentInfo;

final class NoteActionClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final AttachmentInfo result;

	NoteActionClickListener(Context context, AttachmentInfo result) {
		this.context = context;
		this.result = result;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The context must be a FiiNote, or this cast throws ClassCastException.
		if (which == 0) {
			((FiiNote) context).sectionValues.sendFileContent(result.fileName,
					result.mimeType);
		} else if (which == 1) {
			ShareFileImporter.importSharedFile(context, result.fileName,
					NoteStorage.getNotesStore(), result.mimeType);
		}
		dialog.dismiss();
	}
}
