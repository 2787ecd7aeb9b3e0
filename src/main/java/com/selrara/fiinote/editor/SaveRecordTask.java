/*
 * Saves a finished recording in two steps. execute asks the service to rename the audio file and
 * keeps the returned path. onResult then adds that path to the current note as audio stamped with
 * the current time, and resets the recorder.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.util.FileUtils;

import java.util.Date;

final class SaveRecordTask implements Task {
	String audioPath;
	final SaveRecordListener owner;

	SaveRecordTask(SaveRecordListener saveRecordListener) {
		owner = saveRecordListener;
	}
	/**
	 * Always returns true; a missing service or a failed rename just leaves audioPath null.
	 */
	private Boolean renameRecording() {
		if(owner.recorder.service != null){
			try {
				audioPath = owner.recorder.service.renameAudio();
			} catch (Exception e) {	}
		}
		return true;
	}
	@Override
	public final Object execute() {
		return renameRecording();
	}

	@Override
	public final void onResult(Object result) {
		
		// Only a non-null path is added to the note, but the reset below runs either way.
		if(audioPath!=null)
		owner.recorder.activity.editor.categoryController.addAudio(FileUtils.toNotePath(audioPath), AppFormats.dateTimeFormat.format(new Date()), false, true, true);
		
		owner.recorder.recorderTime = 0;
		owner.recorder.fileSize = 0;
		owner.recorder.silentTime = 0;
		owner.recorder.activity.messageBar.hide(3);
		owner.recorder.activity.messageBar.hide(4);
		owner.recorder.dialog = null;
	}
}
