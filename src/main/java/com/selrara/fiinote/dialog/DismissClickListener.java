/*
 * Negative button of the changelog dialog; cancelling fires its NoOpCancelListener3, which takes
 * no further action.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final ChangelogDialog owner;

	DismissClickListener(ChangelogDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
