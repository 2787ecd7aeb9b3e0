/*
 * Runnable that reloads the current note in the editor, passing true for both reload flags.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.AppSettings;

final class ReloadCurrentRunnable implements Runnable {
	final FiiNote note;
	ReloadCurrentRunnable(FiiNote fiiNote) {
		note = fiiNote;
	}

	@Override
	public final void run() {
		note.reload(true, true);
	}
}
