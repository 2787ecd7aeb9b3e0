/*
 * On a button click, clears pending storage work, then hides every popup and the message bar.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.storage.NoteStorage;

final class ClearNotesClickListener implements View.OnClickListener {

	final FiiNote note;

	ClearNotesClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		NoteStorage.clearPending();
		note.popupController.hideAll();
		note.messageBar.hide();
	}
}
