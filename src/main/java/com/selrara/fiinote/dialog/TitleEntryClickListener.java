/*
 * Applies the typed title to the current note. If the account check then passes, the owning
 * ImportDialog checks the network and starts the download.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;

final class TitleEntryClickListener implements DialogInterface.OnClickListener {
	final ImportDialog owner;
	final TextView input;
	final FiiNote note;
	final String noteName;

	TitleEntryClickListener(ImportDialog owner, TextView input, FiiNote note,
			String noteName) {
		this.owner = owner;
		this.input = input;
		this.note = note;
		this.noteName = noteName;
	}

	public final void onClick(DialogInterface dialog, int which) {
		FileUtils.hideKeyboard(input);
		NoteDocument current = AppSettings.currentNote;
		// The title is refused with a file_fop_error message when the editor is locked or there is
		// no current note. It is also refused when the note is empty, in the trash folder, or
		// encrypted.
		if (note.locked
				|| current == null
				|| current.isEmptyNote()
				|| NoteStorage
						.isTrashFolder(current.storageId)
				|| current.encrypted) {
			note.showMessage(R.string.file_fop_error, 1);
		} else {
			// Surrounding whitespace is trimmed; for example, "  Trip " becomes "Trip".
			note.applyTitle(input.getText()
					.toString().trim(), true, false);
			// The account is checked with noteName only after the title is applied; a failed check
			// stops before any network work.
			if (ImportDialog.checkAccount(owner,
					noteName)) {
				ImportDialog.checkNetworkAndDownload(owner);
			}
		}
	}
}
