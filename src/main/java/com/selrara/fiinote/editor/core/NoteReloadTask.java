package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;

// Reopens the current note, e.g. after a swipe that did not change notes
final class NoteReloadTask implements Runnable {
	final NoteSwipeHandler owner;
	NoteReloadTask(NoteSwipeHandler o){owner=o;}
	@Override
	public final void run() {
		// Without a current note there is nothing to reopen or unlock, so the task does nothing.
		if (AppSettings.currentNote != null) {
			owner.activity.openNote(owner.activity.getCurrentNote(), -1L, -1, null, -1, false,true);
			LockStore.tryUnlock(owner.activity, AppSettings.currentNote.storageId);
		}
	}
}
