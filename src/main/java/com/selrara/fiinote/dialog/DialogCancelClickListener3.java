/*
 * Cancels the import dialog it is attached to, so any cancel listener registered on that dialog
 * also runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogCancelClickListener3 implements DialogInterface.OnClickListener {
	final ImportDialog owner;

	DialogCancelClickListener3(ImportDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
