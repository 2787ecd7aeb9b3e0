package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * Puts the silence level and the volume back to their defaults (10 dB, 100%) and closes the
 * volume dialog.
 */
final class DefaultVolumeListener implements DialogInterface.OnClickListener {
		final VoiceRecorder recorder;

		DefaultVolumeListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			recorder.db = 10;
			recorder.volume = 100;
			if (recorder.service != null) {
				try {
					recorder.service.setDb(recorder.db);
					recorder.service.setVolume(recorder.volume);
				} catch (Exception e) {
				}
			}
			recorder.seekBarShown = false;
			recorder.timeView = null;
			recorder.seekBar = null;
			dialog.dismiss();
		}
	}
