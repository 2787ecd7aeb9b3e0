/*
 * Progress-dialog task started by ConfirmClickListener. execute restores every entry in the trash
 * store and returns true. onResult reports completion, and if the trash folder is being viewed,
 * moves the editor to the last notes folder so it does not stay on a folder that restoring has
 * changed.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.widget.Toast;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;

final class OpenNoteTask implements Task {
	final ConfirmClickListener parent;
	OpenNoteTask(ConfirmClickListener dismissDialogListener) {parent = dismissDialogListener;}
	@Override
	public final Object execute() {
		NoteStorage.getTrashStore().restoreAll(parent.note);
		return Boolean.valueOf(true);
	}
	@Override
	public final void onResult(Object obj) {
		parent.note.showMessage(R.string.toast_done, Toast.LENGTH_LONG);
		
		if(NoteStorage.isTrashFolder(AppSettings.currentFolder)) {
			String path = AppSettings.getInstance(null).getLastFolder();
			NoteFolder repo = NoteStorage.getNotesStore();
			NoteEntry note = repo.findByName(path);
			// When the last folder has no entry in the notes store, one is created; a user folder
			// falls back to '##all'.
			if(note == null) {
				// Example: if the last folder is a user folder without an entry, path becomes
				// '##all' and the current folder becomes '##notes/##all'.
				if(NoteStorage.isUserFolder(path)) path = "##all";
				note = repo.createNote(parent.note, path, null, 0);
			}
			AppSettings.currentFolder = "##notes/" + path;
			parent.note.openNote(note, 0, -1, null, -1, false, true);
			// An unlock is attempted only for entries that were accessed before or whose file
			// exists.
			if(note.accessTime != 0 || !note.isFileMissing())
				LockStore.tryUnlock(parent.note, note.folder);
		}
	}
}
