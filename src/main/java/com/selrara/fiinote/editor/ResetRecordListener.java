/*
 * Click handler that deletes the service's audio, ignoring failures, and zeroes the recorder's
 * counters. Unlike ClearConfirmListener it hides only bar 4.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ResetRecordListener implements View.OnClickListener {
		final VoiceRecorder recorder;
	
		ResetRecordListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}
	
		@Override
		public final void onClick(View v) {
			if(recorder.service != null){
				try {
					recorder.service.deleteAudio();
				} catch (Exception e) {
				}
			}
			recorder.recorderTime = 0;
			recorder.fileSize = 0;
			recorder.silentTime = 0;
			recorder.activity.messageBar.hide(4);
		}
	}
