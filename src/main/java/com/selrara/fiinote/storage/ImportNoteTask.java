/*
 * Rebuilds the temp show folder from a note and one history file, then opens FiiNoteViewer on it
 * if that worked. execute does the copying and returns a Boolean, and onResult starts the viewer
 * only for true.
 */
package com.selrara.fiinote.storage;

import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class ImportNoteTask implements Task {
	final NoteDocument targetNote;
	final File source;
	final File destNoteFile;
	final Context context;
	final File showDir;
	
	ImportNoteTask(NoteDocument targetNote, File source, File destNoteFile, Context context) {
		this.targetNote = targetNote;
		this.source = source;
		this.destNoteFile = destNoteFile;
		this.context = context;
		showDir = new File(StoragePaths.getTempDir() + "show/");
	}
	
	private Boolean copyNote() {
		boolean result = false;
		
		try {
			// The whole show folder is deleted first, so only this note's copy remains there.
			FileUtils.deleteRecursive(showDir);
			showDir.mkdirs();
			FileUtils.clearDir(StoragePaths.getTempFile());
			
			FileUtils.copyFile(new File(targetNote.getNoteDir()), new File(showDir, targetNote.pageName + ".notz"), true);
			FileUtils.copyFile(source, destNoteFile, true);
			// Any exception before this line leaves the result false, and the folder may be only
			// partly copied.
			result = true;
		} catch (Exception ex) {
		}
		
		return result;
	}

	@Override
	public Object execute() {
		return copyNote();
	}

	@Override
	public void onResult(Object _result) {
		Boolean result = (Boolean) _result;
		
		// A null or false result starts nothing.
		if (result != null && result) {
			Intent intent = new Intent(context, FiiNoteViewer.class);
			// FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that is not an Activity.
			intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("DEST_FILE", targetNote.getNoteFilePath());
			intent.putExtra("SOURCE_FILE", source.getAbsolutePath());
			context.startActivity(intent);
		}
	}

}
