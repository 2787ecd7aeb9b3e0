/*
 * Once the import dialog is shown and its buttons exist, applies ImportDialog's button styling to
 * the owner.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DialogShowListener2 implements DialogInterface.OnShowListener {
	final ImportDialog owner;

	DialogShowListener2(ImportDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		ImportDialog.styleButtons(owner);
	}
}
