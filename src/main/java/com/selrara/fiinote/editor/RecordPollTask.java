/*
 * Periodic poller for the recording service. While no other client holds the recorder, it copies
 * the level, time, silence and size readings into VoiceRecorder, updates the status bar and posts
 * itself again.
 */
package com.selrara.fiinote.editor;

import android.os.RemoteException;

import com.selrara.fiirecorder.RecordService;

final class RecordPollTask implements Runnable {
	final VoiceRecorder recorder;

	RecordPollTask(VoiceRecorder voiceRecorder) {
		recorder = voiceRecorder;
	}

	@Override
	public final void run() {
		// When RecordService.inUse is true the task neither reads nor reposts, which ends the
		// polling loop.
		if(!RecordService.inUse) {
			try {
				boolean silence, isRecording = false;
				boolean idle = recorder.service.isFile();

				isRecording = recorder.service.isRecording();
				int flag = recorder.service.flag();
				
				recorder.randomDb = recorder.service.getRondomDb();
				recorder.recorderTime = recorder.service.getRecorderTime();
				recorder.silentTime = recorder.service.getSilentTime();
				recorder.fileSize = recorder.service.getFileSize();

				// Only flag 10 (not silent) and flag 20 (silent) update the bar; any other value
				// leaves it unchanged.
				if(flag == 10){
					silence = false;
					recorder.showStatus(silence, isRecording, idle);
				} else if(flag == 20){
					silence = true;
					recorder.showStatus(silence, isRecording, idle);
				}


			} catch (RemoteException e) {
				e.printStackTrace();
			}

			if(recorder.seekBarShown && recorder.seekBar != null) recorder.seekBar.invalidate();

			// A RemoteException still reaches this repost. The interval is 100 ms while the volume
			// dialog's seek bar is shown, else 500 ms.
			recorder.handler.postDelayed(recorder.pollTask, recorder.seekBarShown ? 100 :  500);
		}		
	}
}
