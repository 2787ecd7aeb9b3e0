/*
 * When the share options list is cancelled, opens a fresh ImportDialog for the same note, with
 * null as the second argument.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ReopenOnCancelListener implements DialogInterface.OnCancelListener {
	final ShareOptionsClickListener owner;

	ReopenOnCancelListener(ShareOptionsClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		new ImportDialog(owner.note, null).show();
	}
}
