/*
 * On cancel, opens a new ImportDialog for the owner's activity, with null as the second argument,
 * in place of the cancelled one.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class RetryOnCancelListener implements DialogInterface.OnCancelListener {
	final ImportDialog owner;

	RetryOnCancelListener(ImportDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		new ImportDialog(owner.activity, null).show();
	}
}
