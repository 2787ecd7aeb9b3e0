/*
 * Imports a staged note as a brand-new note. It finds the copy NotebookImportTask left under the
 * temp import directory as <label>.notz and gives it a fresh random key. It then moves that copy
 * into the note directory, saves it and opens it.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.transfer.AttachmentInfo;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class ImportConfirmClickListener implements DialogInterface.OnClickListener {
	final AttachmentInfo result;
	final Context context;

	ImportConfirmClickListener(AttachmentInfo result, Context context) {
		this.result = result;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		File importRoot = new File(
				StoragePaths.getTempDir() + "import/");
		File source = new File(importRoot, result.label + ".notz");
		if (source.exists()) {
			// The new key leaves the local note that holds the old key untouched; the destination
			// directory is computed after the key changes.
			result.label = result.info.pageName = NoteEntry
					.randomKey();
			File target = new File(result.info.getNoteDir());
			// Clears anything already at the destination so the rename can succeed.
			FileUtils.deleteRecursively(target);
			// Saving runs only after the move succeeds, and openLink only after both succeed; if
			// the staged copy is missing, nothing happens.
			if (source.renameTo(target)
					&& result.info.saveToStore(
							null,
							Account.current(),
							false, 0,
							true,
							false)) {
				ImportDialog.openLink(context, result.label);
			}
		}
	}
}
