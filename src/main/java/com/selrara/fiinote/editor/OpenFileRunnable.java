/*
 * Opens a note looked up by relative path in the current folder's store. It first remembers the
 * note that was open as the last note and switches the current folder to the found note's folder.
 * It then opens either a brand-new note (createNew) or the existing entry, creating one when the
 * lookup fails.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;

final class OpenFileRunnable implements Runnable {
	final FiiNote note;
	final String	 path;
	final boolean	 createNew;
	OpenFileRunnable(FiiNote fiiNote, String relpath, boolean create) {
		note = fiiNote;
		this.path = relpath;
		this.createNew = create;
	}

	@Override
	public final void run() {
		NoteEntry store =  NoteStorage.findNote(path, NoteStorage.storeForPath(AppSettings.currentFolder));
		// If the path is not found or its entry is missing, nothing changes, including the
		// last-note fields.
		if(store == null || store.isMissing()) return;
		if(AppSettings.currentNote != null) { 
			note.lastNoteName = AppSettings.currentNote.pageName;
			note.lastFolderPath = AppSettings.currentFolder; 
		}
		AppSettings.setCurrentFolder(store.folder);
		NoteFolder repo = NoteStorage.storeForPath(store.folder);
		NoteEntry dst = createNew ? null : repo.findEntry(path);
		// A new note is named from the found entry's folder with the folder prefix stripped.
		if(dst == null) dst = repo.createNote(note, NoteStorage.stripFolder(store.folder), null, 0);
		note.openNote(dst, 0, -1, null, -1, false, true);
		
		// Outside the notes folder the navigation history is cleared after opening.
		if(!NoteStorage.isNotesFolder(AppSettings.currentFolder)) 
			NavHelper.clearStack();
		
		// An unlock is attempted only for entries that were accessed before or whose file exists.
		if(dst.accessTime != 0 || !dst.isFileMissing())
			LockStore.tryUnlock(note, dst.folder);
	}
}
