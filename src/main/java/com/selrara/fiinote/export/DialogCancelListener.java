package com.selrara.fiinote.export;

import android.content.DialogInterface;

/**
 * Back on the archive export dialog closes it without picking a path.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
