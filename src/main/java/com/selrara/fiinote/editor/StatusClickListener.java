package com.selrara.fiinote.editor;

import android.view.View;

/**
 * Tap on the recorder's status in the message bar: while recording it opens the volume and
 * silence settings, afterwards the dialog that saves, discards or restarts the recording.
 */
final class StatusClickListener implements View.OnClickListener {
		final VoiceRecorder recorder;

		StatusClickListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}

		@Override
		public final void onClick(View v) {
			if (recorder.isRecording()) recorder.showVolumeDialog();
			else recorder.showStopDialog();
		}
	}
