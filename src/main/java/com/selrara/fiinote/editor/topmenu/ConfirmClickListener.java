/*
 * Answers the confirm button of the move dialog by passing the current note's page, its storage
 * and storage id, and the folder name held by the ShowConfirmRunnable that built it, to
 * NoteStorage.showNoteMoveDialog.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ShowConfirmRunnable parent;

	ConfirmClickListener(ShowConfirmRunnable showConfirmRunnable) {
		parent = showConfirmRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		NoteStorage.showNoteMoveDialog(parent.parent.owner.editor, null, NoteStorage.storeForPath(AppSettings.currentNote.storageId), AppSettings.currentNote.storageId, parent.name, new String[]{AppSettings.currentNote.pageName});
	}
}
