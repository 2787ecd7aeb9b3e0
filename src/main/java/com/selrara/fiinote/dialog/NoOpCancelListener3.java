/*
 * Cancel listener for the changelog dialog; onCancel takes no action, so cancelling only closes
 * the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoOpCancelListener3 implements
		DialogInterface.OnCancelListener {
	final ChangelogDialog owner;

	NoOpCancelListener3(ChangelogDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
