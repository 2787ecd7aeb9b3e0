/*
 * Confirms discarding a voice recording. It asks the recording service to delete its audio, zeroes
 * the recorder's counters and hides both recorder status bars, then closes the dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ClearConfirmListener implements
											android.content.DialogInterface.OnClickListener {
				final ClearRecordListener parent;
	
				ClearConfirmListener(ClearRecordListener clearRecordListener) {
					parent = clearRecordListener;
				}
	
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					if(parent.recorder.service != null){
						// A failed delete is swallowed, so the local reset below still runs.
						try {
							parent.recorder.service.deleteAudio();
						} catch (Exception e) {	}
					}
					parent.recorder.recorderTime = 0;
					parent.recorder.fileSize = 0;
					parent.recorder.silentTime = 0;
					// Ids 3 and 4 are the bars that VoiceRecorder.showStatus uses for an active
					// recording and for a finished file.
					parent.recorder.activity.messageBar.hide(3);
					parent.recorder.activity.messageBar.hide(4);
					dialog.dismiss();
				}
			}
