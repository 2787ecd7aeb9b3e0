/*
 * Clears the note's pending runnable reference, then reloads the note.
 */
package com.selrara.fiinote.editor;

final class ClearPendingRunnable implements Runnable {

	final FiiNote note;

	ClearPendingRunnable(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void run() {
		note.pendingRunnable = null;
		note.reload();
	}
}
