/*
 * Turns the enabled flag on, resets editor defaults and restarts the app. Below API level 14 it
 * shows a toast naming the Android version needed instead.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class EnableClickListener implements View.OnClickListener {

	final FiiNote note;

	EnableClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View v) {
		if (Build.VERSION.SDK_INT < 14) {
			// The %d placeholder is filled with the literal text 4.0 by plain replace, not by
			// formatting.
			Toast.makeText(note, note.getString(R.string.needs_android_version).replace("%d", "4.0"), Toast.LENGTH_LONG).show();
		} else {
			AppSettings.setEnabledFlag(true);
			EditorDefaults.reset();
			FileUtils.restartApp(note, false);
		}
	}
}
