/*
 * Runnable wrapper that calls refreshLayout on the held note.
 */
package com.selrara.fiinote.editor;

final class RefreshRunnable implements Runnable {

	final FiiNote note;

	RefreshRunnable(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void run() {
		note.refreshLayout();
	}
}
