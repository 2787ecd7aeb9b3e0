/*
 * Positive button of the storage info dialog; it only cancels the dialog and changes no storage
 * setting.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {

	final InfoClickListener owner;

	InfoOkListener(InfoClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
