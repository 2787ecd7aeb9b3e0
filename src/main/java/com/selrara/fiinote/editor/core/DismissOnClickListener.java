/*
 * Cancels the dialog on any button press, without checking which button it was.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
	final Editor editor;

	DismissOnClickListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// cancel() rather than dismiss(), so any cancel listener set on the dialog also runs.
		dialog.cancel();
	}
}
