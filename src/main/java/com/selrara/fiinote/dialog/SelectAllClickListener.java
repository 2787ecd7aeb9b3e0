/*
 * Handles the title button of the history file dialog. The first press turns on selection mode,
 * relabels this button to select all and the positive button to delete, and redraws the rows with
 * checkboxes. Later presses check every row unless all rows are already checked, in which case
 * they uncheck every row.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.wallet.univer.R;

import java.util.Arrays;

final class SelectAllClickListener implements View.OnClickListener {
	final FileDeleteDialog owner;

	SelectAllClickListener(FileDeleteDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (owner.adapter.selectionMode) {
			FileListAdapter adapter = owner.adapter;
			boolean allSelected = true;
			for (boolean c : adapter.checked) {
				if (!c) {
					allSelected = false;
					break;
				}
			}
			// E.g. with 3 files and 1 checked, all three become checked and the title reads 3 / 3,
			// and the next press gives 0 / 3; an empty list counts as all checked.
			if (!allSelected) {
				Arrays.fill(adapter.checked, true);
				if (adapter.owner.adapter.selectionMode) {
					adapter.owner.countText.setText(adapter.owner.adapter.getSelectedCount() + " / " + adapter.owner.adapter.getCount());
				} else {
					adapter.owner.countText.setText(R.string.select_files);
				}
			} else {
				Arrays.fill(adapter.checked, false);
				if (adapter.owner.adapter.selectionMode) {
					adapter.owner.countText.setText(adapter.owner.adapter.getSelectedCount() + " / " + adapter.owner.adapter.getCount());
				} else {
					adapter.owner.countText.setText(R.string.select_files);
				}
			}
			// invalidateViews rebinds the visible rows so their checkboxes follow the flags.
			owner.listView.invalidateViews();
		} else {
			owner.adapter.selectionMode = true;
			owner.selectAllButton.setText(android.R.string.selectAll);
			owner.listView.invalidateViews();
			if (owner.adapter.selectionMode) {
				owner.countText.setText(owner.adapter.getSelectedCount() + " / " + owner.adapter.getCount());
			} else {
				owner.countText.setText(R.string.select_files);
			}
			owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.delete);
		}
	}
}
