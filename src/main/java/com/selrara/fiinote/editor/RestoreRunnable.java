/*
 * Deferred action of RestoreClickListener that restores the last backup into the note held by that
 * listener.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.restore.BackupRestore;

final class RestoreRunnable implements Runnable {

	final RestoreClickListener click;

	RestoreRunnable(RestoreClickListener click) {
		this.click = click;
	}

	@Override
	public final void run() {
		BackupRestore.restoreLast(click.note);
	}
}
