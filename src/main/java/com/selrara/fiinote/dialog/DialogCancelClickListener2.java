/*
 * Cancels the share options dialog. cancel() fires its ReopenOnCancelListener, which opens a new
 * ImportDialog; a plain dismiss would not.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogCancelClickListener2 implements DialogInterface.OnClickListener {
	final ShareOptionsClickListener owner;

	DialogCancelClickListener2(ShareOptionsClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
