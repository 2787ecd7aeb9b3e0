/*
 * Cancel handler for the text input dialog that does nothing, even when the Cancel button cancels
 * the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener {

	final TextInputDialog owner;

	EmptyCancelListener(TextInputDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Nothing
	}
}
