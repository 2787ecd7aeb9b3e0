package com.selrara.fiinote.editor.gesture;

import android.view.View;

/**
 * Cancel button of the shown edit dialog: closes it unchanged.
 */
final class CancelButtonClickListener implements View.OnClickListener {
	final GestureEditDialog owner;

	CancelButtonClickListener(GestureEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
	}
}
