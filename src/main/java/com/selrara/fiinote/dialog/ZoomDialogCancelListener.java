/*
 * Cancel button handler for ZoomDialog that does nothing beyond the button's default dismissal.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ZoomDialogCancelListener implements DialogInterface.OnClickListener {

	final ZoomDialog owner;

	ZoomDialogCancelListener(ZoomDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {

	}
}
