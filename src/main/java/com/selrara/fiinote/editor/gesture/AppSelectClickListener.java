package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

/**
 * Pick in the app list dialog of populateAppSpinner. The dialog's owner reads the choice from the
 * list itself, so the pick only closes the dialog.
 */
final class AppSelectClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
