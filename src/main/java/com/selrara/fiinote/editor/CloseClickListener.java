/*
 * Dialog button handler that only cancels the dialog; it never uses the held note.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {

	final FiiNote note;

	CloseClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
