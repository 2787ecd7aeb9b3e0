/*
 * Builds and shows the left menu's restore dialog; ImportChoiceListener handles the selection.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ImportClickListener implements View.OnClickListener {
	final LeftMenuPanel2 owner;
	final Activity activity;

	ImportClickListener(LeftMenuPanel2 owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		String[] items;
		// The third entry, restoring from a folder, is offered only when
		// StoragePaths.checkStorage(true) returns 1. Both branches read the first two labels of
		// the restore_options array, so that array needs at least two entries.
		if (StoragePaths.checkStorage(true) == 1) {
			String[] labels = this.activity.getResources().getStringArray(
					R.array.restore_options);
			items = new String[]{labels[0], labels[1], this.activity.getString(R.string.restore_from_folder)};
		} else {
			String[] labels = this.activity.getResources().getStringArray(
					R.array.restore_options);
			items = new String[]{labels[0], labels[1]};
		}

		// No item starts selected (-1), and the dialog closes on back or on an outside touch.
		AlertDialog dialog = FileUtils
				.dialogBuilder((Context) this.activity).setTitle(R.string.restore_label)
				.setSingleChoiceItems(items, -1, new ImportChoiceListener(this)).setCancelable(true)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
