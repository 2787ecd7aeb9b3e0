/*
 * Runnable that calls saveNote(true) on the editor when it is run.
 */
package com.selrara.fiinote.editor;

final class DelayedSaveRunnable implements Runnable {
	final FiiNote note;
	DelayedSaveRunnable(FiiNote fiiNote) {
		note = fiiNote;
	}

	@Override
	public final void run() {
		note.saveNote(true);
	}

}
