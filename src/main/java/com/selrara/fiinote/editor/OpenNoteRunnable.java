/*
 * Opens a note by name at a given index, with optional search text and match highlighting, then
 * attempts to unlock its folder.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;

final class OpenNoteRunnable implements Runnable {
	final FiiNote note;
	final String 	path;
	final String	searchText;
	final boolean	rememberSource, highlightMatch ;
	final int 		index;
	final int		scrollOffset;
	OpenNoteRunnable(FiiNote fiiNote, String name, int page, String searchText2, boolean hl) {
		note = fiiNote;
		path = name;
		index = page;
		rememberSource = false;
		searchText = searchText2;
		scrollOffset =0 ;
		highlightMatch = hl;
	}

	@Override
	public final void run() {
		if(AppSettings.currentNote == null || !path.equals(AppSettings.currentNote.pageName) || index != -1) {
			NoteEntry store = NoteStorage.findNote(path, NoteStorage.storeForPath(AppSettings.currentFolder));
			// Nothing happens when the name is not found or its entry is missing.
			if(store == null || store.isMissing()) return;
			// The current entry is resolved before openNote replaces AppSettings.currentNote.
			NoteEntry current = AppSettings.currentNote == null ? null : NoteStorage.findNote(AppSettings.currentNote.pageName, NoteStorage.storeForPath(AppSettings.currentFolder));
			if(rememberSource && AppSettings.currentNote != null) { 
				note.lastNoteName = AppSettings.currentNote.pageName;
				note.lastFolderPath = AppSettings.currentFolder;
			}
			if(current != null) 
				current.compareByDate(store);
			note.openNote(store, 0, index, searchText, scrollOffset, highlightMatch, true);
			// An unlock is attempted only for entries that were accessed before or whose file
			// exists.
			if(store.accessTime != 0 || !store.isFileMissing())
				LockStore.tryUnlock(note, store.folder);
		}
	}
}
