package com.selrara.fiinote.editor;

import android.widget.SeekBar;

/**
 * The silence level bar: the level follows the bar and goes to the recording service when the
 * bar is let go.
 */
final class VoiceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		final VoiceRecorder recorder;

		VoiceSeekBarListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!fromUser) return;
			recorder.db = VoiceSeekBar.percentToPosition(progress);
			if (recorder.timeView != null) recorder.timeView.setText(recorder.formatDb());
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {
			if (recorder.service != null) {
				try {
					recorder.service.setDb(recorder.db);
				} catch (Exception e) {
				}
			}
		}
	}
