/*
 * Task that moves one note from a source folder into the target folder's path plus a suffix.
 * execute returns the result of moveNotesTo. onResult shows a failure toast when that result is
 * null or false; otherwise it refreshes the source folder with the suffix and loads the moved note
 * by name.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.widget.Toast;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

final class NoteTransferTask implements Task {
	final FiiNote	note;
	final String name, suffix;
	final NoteFolder sourceRepo, targetRepo;

	NoteTransferTask(FiiNote note, String name, NoteFolder sourceRepo, NoteFolder targetRepo, String name2) {
		super();
		this.note = note;
		this.name = name;
		this.sourceRepo = sourceRepo;
		this.targetRepo = targetRepo;
		this.suffix = name2;
	}

	@Override
	public final Object execute() {
		// The suffix is appended directly to the target path with no separator added.
		return NoteStorage.moveNotesTo(note, new String[] {name}, sourceRepo, targetRepo.getPath() + suffix);
	}

	@Override
	public final void onResult(Object d) {
		Boolean bres = (Boolean)d;
		if(bres == null || bres.booleanValue() == false) {
			Toast.makeText(note, R.string.operation_failed, Toast.LENGTH_LONG).show();
		}else {
			sourceRepo.refreshFolder(note, suffix);
			note.loadPage(name, false, true, false);
		}
	}
}
