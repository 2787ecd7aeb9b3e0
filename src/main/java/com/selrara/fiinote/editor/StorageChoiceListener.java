/*
 * Negative button of the storage info dialog. It calls showAt(9) on the popup controller, then
 * sets the storage path from the storage state.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;
import android.os.Environment;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;

final class StorageChoiceListener implements DialogInterface.OnClickListener {

	final InfoClickListener owner;

	StorageChoiceListener(InfoClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.note.popupController.showAt(9);
		// State 1 stores the absolute path of the external storage directory; any other state
		// stores null.
		if (StoragePaths.getStorageState() != 1) {
			AppSettings.setStoragePath(null);
		} else {
			AppSettings.setStoragePath(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
	}
}
