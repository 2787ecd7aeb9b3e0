package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/**
 * Sets the shared accepted flag, which makes isCancelled() true, and disables the positive button so
 * it acts once.
 */
final class AcceptListener implements DialogInterface.OnClickListener {
	final NetworkCondition condition;
	final TaskProgressDialog dialog;

	AcceptListener(final NetworkCondition condition, final TaskProgressDialog dialog) {
		this.condition = condition;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final DialogInterface i, final int num) {
		condition.accepted = true;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
