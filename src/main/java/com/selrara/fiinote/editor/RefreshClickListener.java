/*
 * Hides popups and the message bar before opening a new note, so neither stays over it.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

	final FiiNote note;

	RefreshClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		note.popupController.hideAll();
		note.messageBar.hide();
		note.openNewNote();
	}
}
