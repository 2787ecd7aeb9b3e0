/*
 * Deferred trash action: when a note is open, it passes the note's page, storage and storage id
 * with the "##trashbox/" folder to NoteStorage.showNoteMoveDialog, the same call
 * ConfirmClickListener makes with a chosen folder.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

final class RemoveNoteRunnable implements Runnable {
	final DynamicMenuCallback owner;

	RemoveNoteRunnable(DynamicMenuCallback dynamicMenuCallback) {
		owner = dynamicMenuCallback;
	}

	@Override
	public final void run() {
		if (AppSettings.currentNote != null) {
			NoteStorage.showNoteMoveDialog(owner.owner.editor, null, NoteStorage.storeForPath(AppSettings.currentNote.storageId), AppSettings.currentNote.storageId, "##trashbox/", new String[]{AppSettings.currentNote.pageName});
		}

	}
}
