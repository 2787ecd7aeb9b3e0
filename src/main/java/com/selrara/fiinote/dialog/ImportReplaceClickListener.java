/*
 * Replaces the existing local note with the staged import. It swaps the staged <label>.notz
 * directory into the note's directory, keeping a backup until the swap succeeds, then saves and
 * opens the note.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.transfer.AttachmentInfo;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class ImportReplaceClickListener implements DialogInterface.OnClickListener {
	final AttachmentInfo result;
	final Context context;

	ImportReplaceClickListener(AttachmentInfo result, Context context) {
		this.result = result;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		File importRoot = new File(
				StoragePaths.getTempDir() + "import/");
		File source = new File(importRoot, result.label + ".notz");
		if (source.exists()) {
			// Called with the existing entry's folder and file name before any file is moved.
			NoteStorage.openNote(null, result.format.folder,
					result.format.fileName, false);
			File target = new File(result.info.getNoteDir());
			// For example, a note directory ".../abc" gets the backup ".../abc.bak"; any stale
			// backup is removed first so the rename can succeed.
			File backup = new File(target.getPath() + ".bak");
			FileUtils.deleteRecursively(backup);
			// If the current note cannot be moved aside, nothing changes and the import stops
			// here.
			if (target.exists() && !target.renameTo(backup)) {
				return;
			}
			boolean moved = source.renameTo(target);
			if (moved) {
				FileUtils.deleteRecursively(backup);
			} else {
				// Puts the original note back when the staged copy could not be moved in.
				backup.renameTo(target);
			}
			// Saving and opening happen only when the staged copy is in place.
			if (moved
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
