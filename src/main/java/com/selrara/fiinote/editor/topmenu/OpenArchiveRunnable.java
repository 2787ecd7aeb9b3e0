/*
 * Deferred action that, when a note is open, shows NoteStorage's selection dialog for the note's
 * page in its storage, passing the "##archive/" folder string.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

final class OpenArchiveRunnable implements Runnable {
	final DynamicMenuCallback owner;

	OpenArchiveRunnable(DynamicMenuCallback dynamicMenuCallback) {
		owner = dynamicMenuCallback;
	}

	@Override
	public final void run() {
		if (AppSettings.currentNote != null) {
			NoteStorage.showSelectionDialog(owner.owner.editor, null, AppSettings.currentNote.storageId, new String[]{AppSettings.currentNote.pageName}, true, "##archive/");
		}

	}
}
