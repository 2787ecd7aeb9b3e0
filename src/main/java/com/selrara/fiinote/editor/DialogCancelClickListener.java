/*
 * Dialog button handler that cancels its dialog whichever button was pressed, which also runs that
 * dialog's cancel listener.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {
	final ShareIn shareIn;

	DialogCancelClickListener(ShareIn shareIn) {
		this.shareIn = shareIn;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
