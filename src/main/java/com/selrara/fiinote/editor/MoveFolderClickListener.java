/*
 * Moves a named note from the trash store into the store for the current folder, running the
 * transfer under a progress dialog. Popups and the message bar are hidden first. Nothing more
 * happens when no trash entry has that name.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

final class MoveFolderClickListener implements View.OnClickListener {

	final FiiNote note;

	final String name;

	MoveFolderClickListener(FiiNote note, String name) {
		this.note = note;
		this.name = name;
	}

	@Override
	public final void onClick(View btn) {
		note.popupController.hideAll();
		note.messageBar.hide();
		NoteEntry entry = NoteStorage.getTrashStore().findByName(name);
		if (entry != null) {
			NoteFolder source = NoteStorage.getTrashStore();
			NoteFolder target = NoteStorage.storeForPath(AppSettings.currentFolder);
			// When both lookups return the same store object, the move is skipped rather than
			// moving the note onto its own store.
			if (target != source) {
				new TaskProgressDialog<>(note, R.string.please_wait_label, -1, new NoteTransferTask(note, entry.fileName, source, target, NoteStorage.stripFolder(entry.folder))).show();
			}
		}
	}
}
