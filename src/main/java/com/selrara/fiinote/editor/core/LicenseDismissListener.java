/*
 * Finishes the Activity that hosts the given editor when the dialog button is clicked.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The missing-licence dialog's cancel button: the editor closes.
 */
final class LicenseDismissListener implements DialogInterface.OnClickListener {
	final Editor editor;

	LicenseDismissListener(Editor editor) {
		this.editor = editor;
	}

	/**
	 * The button index is ignored, and the cast fails unless the editor's host is an Activity.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((Activity) editor.host).finish();
	}
}
