/*
 * Dialog button handler that ends editing by calling finishEdit with false, whichever button was
 * pressed.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ConfirmSaveListener implements DialogInterface.OnClickListener {

	final FiiNote note;

	ConfirmSaveListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		note.finishEdit(false);
	}
}
