/*
 * On a button click, resets all note storage state, dismisses the note and finishes the activity,
 * in that order.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.storage.NoteStorage;

final class ExitClickListener implements View.OnClickListener {

	final FiiNote note;

	ExitClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View btn) {
		NoteStorage.resetAll();
		note.onDismissed();
		note.finish();
	}
}
