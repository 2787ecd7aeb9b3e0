/*
 * Moves the editor to the previous note. It records the entry as previousEntry, closes a scrolling
 * panel, and drops an unused trailing entry from the note's folder. It then either opens the note
 * at once or starts a page scroll whose end action, ScrollBackFinishRunnable, opens it.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;

final class ScrollBackRunnable implements Runnable {
	final FiiNote note;
	final NoteEntry item;
	final int direction;

	ScrollBackRunnable(FiiNote fiiNote, NoteEntry item2, int d) {
		note = fiiNote;
		item = item2;
		direction = d;
	}

	@Override
	public final void run() {
		AppSettings.previousEntry = item;
		if(note.dataCache.isScrolling())
			note.dataCache.showPanel(0, false, false, null);
		NoteFolder repo = NoteStorage.storeForPath(item.folder);
		String k = item.fileName;
		// The storage lock guards the folder's entries map and index while the tail entry is
		// removed and the folder saved.
		synchronized(NoteStorage.lock) {
			// drop an untouched last note of the folder unless it is the one being opened
			if(repo.index.tail != null && ((NoteEntry)repo.index.tail).accessTime == 0 && ((NoteEntry)repo.index.tail).isFileMissing() && (!((NoteEntry)repo.index.tail).fileName.equals(k))) {
				// The discarded entry is removed from both the entries map and the index, so the
				// two stay consistent.
				NoteEntry discard = (NoteEntry)repo.index.tail;
				repo.entries.remove(discard.fileName);
				repo.index.remove(discard);
				repo.refresh();
				repo.save(null);
				repo.refresh();
			}
		}
		// end is the distance to half a width to the left: width 1080 with scrollX 0 gives -540,
		// and end is 0 only when scrollX already equals -width/2.
		int localScrollX = note.dataCache.getScrollX(), end = -note.dataCache.getWidth() / 2 - localScrollX;
		// When no distance remains, the note opens directly without animation.
		if(end == 0) {
			note.openNote(item, 0, -1, null, -1, false, true);
			if(item.accessTime != 0 || !item.isFileMissing())
				LockStore.tryUnlock(note, item.folder);
		}else {
			note.startPageScroll(localScrollX, end, direction);
			note.editor.invalidate();
			// The end action keeps this runnable, so the finish step reads the same note and
			// entry.
			note.dataCache.setScrollEndAction(new ScrollBackFinishRunnable(this));
		}
	}
}
