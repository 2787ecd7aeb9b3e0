/*
 * Deferred action that, when a note is open, shows NoteStorage's selection dialog for the note's
 * page in its storage, passing the "##notes/" folder string.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

final class OpenNotesRunnable implements Runnable {
	final DynamicMenuCallback owner;

	OpenNotesRunnable(DynamicMenuCallback dynamicMenuCallback) {
		owner = dynamicMenuCallback;
	}

	@Override
	public final void run() {
		if (AppSettings.currentNote != null) {
			NoteStorage.showSelectionDialog(owner.owner.editor, null, AppSettings.currentNote.storageId, new String[]{AppSettings.currentNote.pageName}, true, "##notes/");
		}

	}
}
