/*
 * Cancel listener with an empty body, so cancelling the dialog triggers nothing further here.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

	final FiiNote note;

	DismissCancelListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
