/*
 * Task that moves several notes into a target folder and reports the outcome. execute does the
 * move; onResult shows a failure toast or refreshes the target folder and reloads.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.widget.Toast;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

final class MoveNotesTask implements Task {

	final FiiNote note;

	final String[] names;

	final NoteFolder target;

	final String suffix;

	MoveNotesTask(FiiNote note, String[] names, NoteFolder target, String suffix) {
		this.note = note;
		this.names = names;
		this.target = target;
		this.suffix = suffix;
	}

	@Override
	public final Object execute() {
		// The destination prefixes the suffix with ##notes/, so the suffix work gives
		// ##notes/work.
		return NoteStorage.moveNotesTo(note, names, target, "##notes/" + suffix);
	}

	@Override
	public final void onResult(Object result) {
		Boolean success = (Boolean) result;
		// A null result counts as failure, the same as false.
		if (success == null || !success) {
			Toast.makeText(note, R.string.operation_failed, Toast.LENGTH_LONG).show();
		} else {
			target.refreshFolder(note, suffix);
			note.reload();
		}
	}
}
