package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the missing-licence dialog closes the editor.
 */
final class LicenseCancelListener implements DialogInterface.OnCancelListener {
	final Editor editor;

	LicenseCancelListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		((Activity) editor.host).finish();
	}
}
