/*
 * Flips the selected state of the stored view, whichever view was clicked; NewFolderDialog
 * attaches it to both privacy buttons.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class ToggleSelectListener implements View.OnClickListener {
	final NewFolderDialog owner;
	final View view;

	ToggleSelectListener(final NewFolderDialog owner, final View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void onClick(final View v) {
		view.setSelected(!view.isSelected());
	}
}
