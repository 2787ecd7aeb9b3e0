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
		// Removes only the current note, and only if one is still current when this deferred step
		// runs.
		if (AppSettings.currentNote != null) {
			NoteStorage.removeNotes(owner.owner.editor, AppSettings.currentNote.folderPath, new String[]{AppSettings.currentNote.noteId});
		}

	}
}
