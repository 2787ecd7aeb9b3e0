/*
 * Placeholder for the history file dialog's OK button; setupListView replaces its click handling
 * with DeleteClickListener after show.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class OkNoopClickListener implements DialogInterface.OnClickListener {

	final FileDeleteDialog owner;

	OkNoopClickListener(FileDeleteDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
