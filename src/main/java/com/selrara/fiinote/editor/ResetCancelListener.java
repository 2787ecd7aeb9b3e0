/*
 * Cancel listener for the volume dialog. It marks the seek bar hidden and drops the view
 * references, so RecordPollTask goes back to 500 ms and stops invalidating.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ResetCancelListener implements
														android.content.DialogInterface.OnCancelListener {
		final VoiceRecorder recorder;
	
		ResetCancelListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}
	
		@Override
		public final void onCancel(DialogInterface dialog) {
			recorder.seekBarShown = false;
			recorder.timeView = null;
			recorder.seekBar = null;
		}
	}
