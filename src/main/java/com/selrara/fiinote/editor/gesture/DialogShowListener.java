package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

/**
 * Binds the edit dialog's buttons once they exist.
 */
final class DialogShowListener implements DialogInterface.OnShowListener {
	final GestureEditDialog owner;

	DialogShowListener(GestureEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		owner.bindDialogButtons();
	}
}
