/*
 * Continue button of the stop dialog. It binds to the recording service again and sends START,
 * then closes the dialog and resumes polling.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.DialogInterface;

final class RestartRecordListener implements
														android.content.DialogInterface.OnClickListener {
		final VoiceRecorder recorder;
	
		RestartRecordListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}
	
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			
			// Binding with auto-create means a connection exists even after releaseService has
			// unbound it.
			recorder.activity.bindService(recorder.serviceIntent, recorder.connection, Context.BIND_AUTO_CREATE);
			
			recorder.serviceIntent.putExtra("MSG", "START");
			recorder.activity.startService(recorder.serviceIntent);
			
			if(recorder.dialog != null){
				recorder.dialog.dismiss(); recorder.dialog = null;
			}

			// Polling resumes after 100 ms and shows the recording bar again, so the finished-file
			// bar 4 is hidden.
			recorder.handler.postDelayed(recorder.pollTask, 100);
			
			recorder.activity.messageBar.hide(4);
		}
	}
