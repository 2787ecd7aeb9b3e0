/*
 * Styles the changelog dialog's buttons once the dialog is shown, using the owner's dialog field
 * rather than the interface passed in.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ChangelogShowListener implements
		DialogInterface.OnShowListener {
	final ChangelogDialog owner;

	ChangelogShowListener(ChangelogDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		DialogUtils.styleDialogButtons(owner.dialog);
	}
}
