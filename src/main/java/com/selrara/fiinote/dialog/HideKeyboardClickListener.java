/*
 * Negative-button handler for an input dialog that hides the soft keyboard from the given view and
 * then reports rejection through the ConfirmCallback.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.FileUtils;

final class HideKeyboardClickListener implements DialogInterface.OnClickListener {

	private final InputDialog owner;

	private final TextView view;

	private final ConfirmCallback callback;

	HideKeyboardClickListener(InputDialog owner, TextView view, ConfirmCallback callback) {
		this.owner = owner;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FileUtils.hideKeyboard(view);
		// AlertDialog's own button handling closes the dialog, so this handler does not dismiss
		// it.
		callback.onReject();
	}
}
