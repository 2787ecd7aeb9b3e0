/*
 * Dialog button handler that restores the app settings to their defaults, whichever button was
 * pressed.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;

final class ResetSettingsClickListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	ResetSettingsClickListener(FiiNote fiiNote) {
		note = fiiNote;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppSettings.resetDefaults();
	}
}
