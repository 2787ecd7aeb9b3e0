/*
 * Moves the editor to the next note. It records the entry as nextEntry and closes a scrolling
 * panel. It then opens the note directly when no scroll distance remains, or animates a page
 * scroll whose end action opens it.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.notes.NoteEntry;

final class ScrollForwardRunnable implements Runnable {
	final FiiNote note;
	final NoteEntry item;
	final int direction;

	ScrollForwardRunnable(FiiNote fiiNote, NoteEntry item2, int d) {
		note = fiiNote;
		item = item2;
		direction = d;
	}

	@Override
	public final void run() {
		AppSettings.nextEntry = item;
		if(note.dataCache.isScrolling())
			note.dataCache.showPanel(0, false, false, null);
		// end is width minus scrollX plus 20 density-scaled pixels: width 1080, scrollX 0 and
		// density 2 give 1120.
		int localScrollX = note.dataCache.getScrollX(), end = (int) (note.dataCache.getWidth() - localScrollX + AppSettings.density * 20.0F);
		if(end == 0) {
			note.openNote(item, 0, -1, null, -1, false, true);
			if(item.accessTime != 0 || !item.isFileMissing())
				LockStore.tryUnlock(note, item.folder);
		}else {
			note.startPageScroll(localScrollX, end, direction);
			note.editor.invalidate();
			note.dataCache.setScrollEndAction(new ScrollForwardFinishRunnable(this));
		}
	}
}
