package com.selrara.fiinote.editor;

import android.view.View;
import android.widget.Toast;

final class OpenRecordingListener implements View.OnClickListener {
		final VoiceRecorder recorder;
	
		OpenRecordingListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}
	
		@Override
		public final void onClick(View view) {
			// Plays the recorded file when the service reports a path, closing the stop dialog
			// first. Errors are shown to the user and the state is refreshed.
			if(recorder.service != null){
				try {
					String p = recorder.service.getPath();
					if(p != null) {						
						if(recorder.dialog != null){
							recorder.dialog.dismiss(); recorder.dialog = null;
						}
						recorder.activity.player.play(p, false);
						recorder.refreshState();
					}
					} catch (Exception e) {
						Toast.makeText(view.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
						recorder.refreshState();
					}
			}
		}
	}
