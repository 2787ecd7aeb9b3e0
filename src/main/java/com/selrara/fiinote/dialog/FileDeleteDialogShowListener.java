/*
 * Runs the history file dialog's list and button setup once the dialog is shown, when getListView
 * and getButton return the created views.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class FileDeleteDialogShowListener implements DialogInterface.OnShowListener {

	final FileDeleteDialog owner;

	FileDeleteDialogShowListener(FileDeleteDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		owner.setupListView();
	}
}
