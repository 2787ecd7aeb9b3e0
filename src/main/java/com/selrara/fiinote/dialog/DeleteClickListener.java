/*
 * Positive-button handler for the history file dialog: outside selection mode it only cancels the
 * dialog, and in selection mode it removes each checked file from the list and deletes it on disk.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.wallet.univer.R;

import java.io.File;

final class DeleteClickListener implements View.OnClickListener {

	final FileDeleteDialog owner;

	DeleteClickListener(FileDeleteDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (owner.adapter.selectionMode) {
			File[] files = owner.adapter.getSelectedFiles();
			if (files.length > 0) {
				for (File file : files) {
					owner.adapter.files.remove(file);
					file.delete();
				}
				// Check flags are replaced by a fresh all-false array of the new size; e.g. 5
				// files with 2 deleted leave 3 rows, and the title reads 0 / 3.
				owner.adapter.checked = new boolean[owner.adapter.files.size()];
				owner.adapter.notifyDataSetChanged();
				if (owner.adapter.selectionMode) {
					owner.countText.setText(owner.adapter.getSelectedCount() + " / " + owner.adapter.getCount());
				} else {
					owner.countText.setText(R.string.select_files);
				}
			}
		} else {
			owner.dialog.cancel();
		}
	}
}
