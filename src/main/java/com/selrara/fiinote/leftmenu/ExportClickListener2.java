/*
 * Starts an export from the left menu. When StoragePaths.checkStorage(true) returns 1, it offers a
 * choice between a zip backup and a backup to the SD card, and ExportChoiceListener handles the
 * answer. Otherwise it goes straight to the file picker.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

final class ExportClickListener2 implements View.OnClickListener {
	final LeftMenuPanel2 owner;
	final Activity activity;

	ExportClickListener2(LeftMenuPanel2 owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog dialog;
		if (StoragePaths.checkStorage(true) == 1) {
			// -1 leaves no item preselected, and the dialog can be cancelled with back or with a
			// touch outside it.
			dialog = FileUtils
					.dialogBuilder((Context) this.activity).setTitle(R.string.backup_title)
					.setSingleChoiceItems(new String[]{
							activity.getString(R.string.backup_title) + "(zip)", activity.getString(R.string.backup_to_sd)}, -1,
							new ExportChoiceListener(this))
					.setCancelable(true).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} else {
			// This is the same picker launch as dialog item 0, so without the dialog only the zip
			// route is offered.
			EditorIntentHandler.startPickerWithType(this.activity, 22, null,
					false, NoteStorage.storagePaths(), AppSettings
					.getInstance(this.activity).lastDirectory);
		}
	}
}
