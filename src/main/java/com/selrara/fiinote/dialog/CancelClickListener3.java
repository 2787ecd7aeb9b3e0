/*
 * Negative-button handler for the history file dialog that cancels the dialog, closing it and
 * running its cancel callbacks.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelClickListener3 implements DialogInterface.OnClickListener {

	final FileDeleteDialog owner;

	CancelClickListener3(FileDeleteDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.dialog.cancel();
	}
}
