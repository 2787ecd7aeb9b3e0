/*
 * Opens a note from a target of the form name or name+paragraph, reusing the open note when
 * possible. For the current note, it reopens the note or scrolls within it without reloading. For
 * any other note, it opens the entry, optionally remembers the previous note, and clears the
 * history outside the notes folder.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

final class OpenNoteByPathRunnable implements Runnable {
	final FiiNote		note;
	final String 		target;
	final boolean		remember, replace, keepState;

	OpenNoteByPathRunnable(FiiNote fiiNote, String record, boolean mreplace, boolean mKeep, boolean remember2) {
		note = fiiNote;
		target = record;
		remember = remember2;
		replace = mreplace;
		keepState = mKeep;
	}

	@Override
	public final void run() {
		// target is "name" or "name+paragraph"
		String[] tokens = FileUtils.split(target, '+');
		// More than one '+' makes the target invalid, so it is ignored.
		if(tokens.length > 2) return;
		NoteEntry store = NoteStorage.findNote(tokens[0], NoteStorage.storeForPath(AppSettings.currentFolder));
		if(store == null || store.isMissing()) return;
		int parastart = -1;
		if(tokens.length == 2)
			parastart = FileUtils.parseInt(tokens[1], -1);
		if(AppSettings.currentNote != null && tokens[0].equals(AppSettings.currentNote.pageName)) {
			// For the same note with no paragraph, the note is reopened only when replace is set;
			// otherwise nothing happens.
			if(parastart == -1) {
				if(replace) {
					note.openNote(store, 0, -1, null, parastart, false, keepState);
				}
				return;
			}
			// With replace clear and an active edit mode, the editor only scrolls. Setting
			// replace, or having editMode -1, sends a same-note paragraph request on to a full
			// open.
			if(!replace && note.editMode != -1) {
				// Edit modes 5, 3 and 4 are switched to mode 0 before scrolling.
				if(note.editMode == 5 || note.editMode == 3 || note.editMode == 4) {
					note.setMode(0, true);
				}
				note.scrollToParagraph(AppSettings.currentNote, parastart);
				return;			
			}
		}
		// The current entry is looked up before opening, because openNote changes
		// AppSettings.currentNote.
		NoteEntry current = AppSettings.currentNote == null ? null : NoteStorage.findNote(AppSettings.currentNote.pageName, NoteStorage.storeForPath(AppSettings.currentFolder));
		if(remember && AppSettings.currentNote != null) { 
			note.lastNoteName = AppSettings.currentNote.pageName;
			note.lastFolderPath = AppSettings.currentFolder; 
		}
		if(current != null)
			current.compareByDate(store);
		note.openNote(store, 0, -1, null, parastart, false, keepState);
		if(!NoteStorage.isNotesFolder(AppSettings.currentFolder)) 
			NavHelper.clearStack();
		
		// An unlock is attempted only for entries that were accessed before or whose file exists.
		if(store.accessTime != 0 || !store.isFileMissing())
			LockStore.tryUnlock(note, store.folder);
	}
}
