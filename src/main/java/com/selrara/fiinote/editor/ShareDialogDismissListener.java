/*
 * Calls finish on the held ShareIn whenever its dialog is cancelled, including cancels made by
 * DialogCancelClickListener.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ShareDialogDismissListener implements DialogInterface.OnCancelListener {
	final ShareIn shareIn;

	ShareDialogDismissListener(ShareIn shareIn) {
		this.shareIn = shareIn;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		shareIn.finish();
	}
}
