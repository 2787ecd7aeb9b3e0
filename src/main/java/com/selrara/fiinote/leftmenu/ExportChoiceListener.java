/*
 * Handles the choice made in the two-item dialog built by ExportClickListener2, then dismisses the
 * dialog whichever item was chosen.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;

final class ExportChoiceListener implements DialogInterface.OnClickListener {
	final ExportClickListener2 owner;

	ExportChoiceListener(ExportClickListener2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Item 0 starts the type-22 picker over NoteStorage's storage paths from the last used
		// directory, the same launch ExportClickListener2 makes when it skips the dialog; item 1
		// opens the two normalized app directories.
		if (which == 0) {
			EditorIntentHandler.startPickerWithType(this.owner.activity, 22, null,
					false, NoteStorage.storagePaths(), AppSettings
					.getInstance(this.owner.activity).lastDirectory);
		} else if (which == 1) {
			EditorIntentHandler.startActivityForPaths(this.owner.activity, new String[]{AppSettings.normalizePath(StoragePaths.getFiinoteDir()), AppSettings.normalizePath(StoragePaths.getThirdPartyDirectory())});
		}
		dialog.dismiss();
	}
}
