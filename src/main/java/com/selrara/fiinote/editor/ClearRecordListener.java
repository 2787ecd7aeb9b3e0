/*
 * Handles the discard button of the recorder's stop dialog by opening a cancelable confirmation
 * dialog. Its OK button goes to ClearConfirmListener, while cancel and back go to listeners that
 * get this object as parent.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ClearRecordListener implements
														android.content.DialogInterface.OnClickListener {
															
			final VoiceRecorder recorder;
	
			ClearRecordListener(VoiceRecorder recorderActivity) {
				recorder = recorderActivity;
			}
	
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// The stop dialog is closing, so the recorder drops its reference to it and
				// refreshState will not try to dismiss it again.
				recorder.dialog = null;
				FileUtils.newDialogBuilder(recorder.activity)
				.setPositiveButton(android.R.string.ok, new ClearConfirmListener(this))
				.setNegativeButton(android.R.string.cancel, new ClearNegativeListener(this))
				.setCancelable(true)
				.setOnCancelListener(new ClearCancelListener(this))
				.setTitle(R.string.discard_recording)
				.setMessage(R.string.remove_rec_question)
				.show();
			}
	
			
	
		}
