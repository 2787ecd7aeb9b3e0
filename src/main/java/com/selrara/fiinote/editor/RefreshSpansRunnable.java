/*
 * Runnable wrapper that refreshes the editor's category controller on the held note.
 */
package com.selrara.fiinote.editor;

final class RefreshSpansRunnable implements Runnable {

	final FiiNote note;

	RefreshSpansRunnable(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void run() {
		note.editor.categoryController.refresh();
	}
}
