package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * Closes the volume dialog, keeping the settings made in it; polling slows down again.
 */
final class VolumeNegativeListener implements DialogInterface.OnClickListener {
		final VoiceRecorder recorder;

		VolumeNegativeListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			recorder.seekBarShown = false;
			recorder.timeView = null;
			recorder.seekBar = null;
			dialog.dismiss();
		}
	}
