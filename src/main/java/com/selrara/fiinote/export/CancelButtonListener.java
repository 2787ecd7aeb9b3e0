package com.selrara.fiinote.export;

import android.content.DialogInterface;

/**
 * Negative button of the archive export dialog.
 */
final class CancelButtonListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
