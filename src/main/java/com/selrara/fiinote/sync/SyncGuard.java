package com.selrara.fiinote.sync;

import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.cloud.SyncTarget;

final class SyncGuard {

	/**
	 * True when the local note that info describes was removed or replaced since info was taken. No
	 * local note (info null) is never stale.
	 */
	static boolean isStale(NoteFolder store, SyncTarget info) {
		if (info == null)
			return false;
		synchronized (NoteStorage.lock) {
			NoteEntry entry = store.findEntry(info.noteId);
			return entry == null || entry.created != info.modifiedAt;
		}
	}
}
