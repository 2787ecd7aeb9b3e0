/*
 * Cancel handler for the charset dialog that drops the byte buffer and, when a callback was given,
 * reports the cancellation to it.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final CharsetDialog owner;

	final CharsetCallback cb;

	DismissCancelListener(CharsetDialog owner, CharsetCallback cb) {
		this.owner = owner;
		this.cb = cb;
	}

	public final void onCancel(DialogInterface dialog) {
		owner.content = null;
		if (cb != null)
			cb.onCancelled();
	}
}
