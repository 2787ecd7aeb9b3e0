package com.selrara.fiinote.editor;

import android.view.View;

/**
 * Stop button of the recording status: ends the recording, shows the finished file's status and
 * asks what to do with it.
 */
final class StopClickListener implements View.OnClickListener {
		final VoiceRecorder recorder;

		StopClickListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}

		@Override
		public final void onClick(View v) {
			recorder.stopRecording();
			recorder.refreshState();
			recorder.showStopDialog();
		}
	}
