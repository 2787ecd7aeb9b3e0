/*
 * Cancelling the dialog finishes the host activity; the host must be an Activity or the cast
 * throws ClassCastException.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
	final Editor editor;

	ExitOnCancelListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		((Activity) this.editor.host).finish();
	}
}
