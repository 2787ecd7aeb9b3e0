/*
 * Runs when the forward page scroll ends. It opens the parent's entry, passing 1 where the
 * immediate path passes 0, then tries an unlock if the entry was accessed or has a file.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.LockStore;

final class ScrollForwardFinishRunnable implements Runnable {
	final ScrollForwardRunnable parent;
	ScrollForwardFinishRunnable(ScrollForwardRunnable scrollForwardRunnable) {
		parent = scrollForwardRunnable;
	}
	@Override
	public final void run() {
		parent.note.openNote(parent.item, 1, -1, null, -1, false, true);
		if(parent.item.accessTime != 0 || !parent.item.isFileMissing())
			LockStore.tryUnlock(parent.note, parent.item.folder);
	}
}
