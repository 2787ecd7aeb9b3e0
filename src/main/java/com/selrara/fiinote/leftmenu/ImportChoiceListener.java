/*
 * Acts on the restore option picked in ImportClickListener's dialog, then dismisses the dialog.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.restore.BackupRestore;

final class ImportChoiceListener implements DialogInterface.OnClickListener {
	final ImportClickListener owner;

	ImportChoiceListener(ImportClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 0 restores the latest backup, and 1 opens the type-19 picker filtered to *.zip from the
		// last directory. 2 is listed only when checkStorage(true) returns 1, and it opens the
		// path activity with no paths.
		if (which == 0) {
			BackupRestore.restoreLast(this.owner.activity);
		} else if (which == 1) {
			EditorIntentHandler.startPickerWithType(
					this.owner.activity, 19, "*.zip", true, null,
					AppSettings.getInstance(this.owner.activity).lastDirectory);
		} else if (which == 2) {
			EditorIntentHandler.startActivityForPaths(this.owner.activity, (String[]) null);
		}
		dialog.dismiss();
	}
}
