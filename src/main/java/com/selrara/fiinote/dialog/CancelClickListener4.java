/*
 * Negative-button handler for the editor options dialog: it does nothing, so the dialog closes and
 * no widget change is saved.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelClickListener4 implements
		android.content.DialogInterface.OnClickListener {

	private final EditorOptionsDialog owner;

	CancelClickListener4(EditorOptionsDialog editorOptionsDialog) {
		owner = editorOptionsDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
