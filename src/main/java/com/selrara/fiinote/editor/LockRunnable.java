/*
 * Deferred action of LockClickListener that shows the lock dialog on the note held by that
 * listener.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.NoteStorage;

final class LockRunnable implements Runnable {

	final LockClickListener click;

	LockRunnable(LockClickListener click) {
		this.click = click;
	}

	@Override
	public final void run() {
		NoteStorage.showLockDialog(click.note);
	}
}
