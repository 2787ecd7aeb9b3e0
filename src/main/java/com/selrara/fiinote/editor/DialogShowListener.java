/*
 * Styles the recorder's stop dialog buttons once the dialog is shown and its buttons exist; it is
 * registered only on SDK 8 and above.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dialog.DialogUtils;

final class DialogShowListener implements
														android.content.DialogInterface.OnShowListener {
		final VoiceRecorder recorder;
	
		DialogShowListener(VoiceRecorder recorderActivity) {
			recorder = recorderActivity;
		}
	
		@Override
		public final void onShow(DialogInterface dialog) {
			// Reads recorder.dialog rather than the argument, so that field must still hold the
			// dialog.
			DialogUtils.styleDialogButtons(recorder.dialog);
		}
	
	}
