/*
 * Cancel-button handler for the mode dialog that does nothing, so the button only closes the
 * dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class EmptyNegativeListener implements DialogInterface.OnClickListener {

	final ModeSelectDialog owner;

	EmptyNegativeListener(ModeSelectDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
