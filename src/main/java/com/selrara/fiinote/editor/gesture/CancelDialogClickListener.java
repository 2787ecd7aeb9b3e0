package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

/**
 * Cancel of the edit dialog: closes it unchanged.
 */
final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final GestureEditDialog owner;

	CancelDialogClickListener(GestureEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
