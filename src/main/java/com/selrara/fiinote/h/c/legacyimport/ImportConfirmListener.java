/*
 * Starts the archive import once the user confirms, replacing the confirmation dialog with a
 * progress dialog that runs ImportTask.
 */
package com.selrara.fiinote.h.c.legacyimport;

import com.wallet.univer.R;
import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.NoteFolder;

final class ImportConfirmListener implements DialogInterface.OnClickListener {
	final Context act;
	final String noteName;
	final NoteFolder store;
	final String path;

	ImportConfirmListener(Context act, String noteName,
			NoteFolder store, String path) {
		this.act = act;
		this.noteName = noteName;
		this.store = store;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Context act = this.act;
		String noteName = this.noteName;
		NoteFolder store = this.store;
		String path = this.path;
		TaskProgressDialog progress = new TaskProgressDialog<>(
				act,
				R.string.please_wait_label,
				100,
				null);
		// noteName carries the archive file path and path carries the target folder name, matching
		// the order in which ImportTask takes the archive and then the folder.
		progress.setTask(new ImportTask(noteName, progress, act, store, path));
		progress.show();
	}
}
