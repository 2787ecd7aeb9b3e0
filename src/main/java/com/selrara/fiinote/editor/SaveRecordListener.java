/*
 * Save button of the stop dialog: when a usable note is open, it runs SaveRecordTask behind a
 * please-wait progress dialog.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.AppSettings;

final class SaveRecordListener implements
														android.content.DialogInterface.OnClickListener {
	final VoiceRecorder recorder;

	SaveRecordListener(VoiceRecorder recorderActivity) {
		recorder = recorderActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// No current note, or an encrypted note without an unlock key, ends the click without
		// saving, and the recorder counters are left as they are.
		if(AppSettings.currentNote == null || (AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null)) return;
		
		new TaskProgressDialog(recorder.activity, R.string.please_wait_label, -1, new SaveRecordTask( this)).show();    	
	}
}
