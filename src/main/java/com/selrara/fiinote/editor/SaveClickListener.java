/*
 * Hides all popups, then saves the note with the true flag when the save button is clicked.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {

	final FiiNote note;

	SaveClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		note.popupController.hideAll();
		note.saveNote(true);
	}
}
