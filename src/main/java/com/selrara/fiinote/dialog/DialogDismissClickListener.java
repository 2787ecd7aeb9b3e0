/*
 * Closes the dialog and then asks the owning ImportDialog to start its download, passing false.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
	final ImportDialog owner;

	DialogDismissClickListener(ImportDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.startDownload(false);
	}
}
