package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

/**
 * OK of the edit dialog. From API 8 the button gets OkButtonClickListener once shown.
 */
final class OkDialogClickListener implements DialogInterface.OnClickListener {
	final GestureEditDialog owner;

	OkDialogClickListener(GestureEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.confirm();
	}
}
