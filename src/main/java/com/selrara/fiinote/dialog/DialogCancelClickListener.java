/*
 * Cancels the dialog rather than dismissing it, so any cancel listener registered on it runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
