/*
 * Links VoiceRecorder to the recording service. On connection it stores the remote interface,
 * shows any existing recording state, and starts recording if a start was requested before binding
 * finished.
 */
package com.selrara.fiinote.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.selrara.fiirecorder.RecordServiceStub;

final class RecorderConnection implements ServiceConnection {
	final VoiceRecorder recorder;

	RecorderConnection(VoiceRecorder voiceRecorder) {
		recorder = voiceRecorder;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		recorder.service = RecordServiceStub.asInterface(binder);				
		Log.i("RecordClientActivity", "Bind Success:"+recorder.service);

		// Recording starts only when refreshState showed nothing. The pending flag is cleared
		// either way, so it fires at most once.
		if(!recorder.refreshState() && recorder.startPending) recorder.startRecording();
		recorder.startPending = false;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
