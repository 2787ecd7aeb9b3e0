/*
 * Reloads the editor's current note from page 0. It first moves to page 0 unless the page index is
 * 0 or -1, then resets the panel, and it swallows any exception.
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.editor.FiiNote;

final class RefreshNoteTask implements Runnable {
	final FiiNote note;
	
	RefreshNoteTask(FiiNote note) {
		this.note = note;
	}
	
	@Override
	public void run() {
		try {
			if (note.pageIndex != 0 && note.pageIndex != -1)
				note.setPage(0, true);
			note.dataCache.resetPanel();
			note.openNote(note.getCurrentNote(), 0, -1, null, -1, false, true);
		} catch (Exception ex) {}
	}
}
