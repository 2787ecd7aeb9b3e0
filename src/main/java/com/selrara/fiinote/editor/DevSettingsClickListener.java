/*
 * Opens the system developer settings screen, then finishes the note activity. Because the
 * exception is swallowed, finish runs even when no activity handles the intent.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.view.View;

final class DevSettingsClickListener implements View.OnClickListener {

	final FiiNote note;

	DevSettingsClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View v) {
		note.onDismissed();
		try {
			note.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
		} catch (Exception e) {
			// no dev settings available
		}
		note.finish();
	}
}
