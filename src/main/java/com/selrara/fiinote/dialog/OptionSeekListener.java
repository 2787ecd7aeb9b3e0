/*
 * Seek bar listener for the mode dialog. It shows arr[progress] in the label while the user drags,
 * and when dragging stops it sets the label again and saves the progress as the level index.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.widget.SeekBar;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class OptionSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ModeSelectDialog owner;

	final Context cx;

	final String[] arr;

	OptionSeekListener(ModeSelectDialog owner, Context cx, String[] arr) {
		this.owner = owner;
		this.cx = cx;
		this.arr = arr;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made in code are ignored; only user drags update the label here.
		if (fromUser)
			owner.valueLabel.setText(cx.getString(R.string.level_format).replace("%s", arr[progress]));
	}

	public final void onStartTrackingTouch(SeekBar arg0) {}

	public final void onStopTrackingTouch(SeekBar arg0) {
		final int progress = arg0.getProgress();
		owner.valueLabel.setText(cx.getString(R.string.level_format).replace("%s", arr[progress]));
		// The setting is saved only once dragging stops, not on every step.
		AppSettings.setLevelIndex(progress);
	}
}
