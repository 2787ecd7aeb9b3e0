/*
 * Dialog button handler that cancels the dialog whichever button was pressed; it never uses the
 * held note.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final FiiNote note;

	DismissClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
