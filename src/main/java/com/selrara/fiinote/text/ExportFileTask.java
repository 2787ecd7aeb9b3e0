/*
 * Background task that copies a file from the current note's attachment directory to an export
 * path and reports the outcome with a toast. execute resolves the name on the worker thread,
 * rejects names whose canonical path escapes the directory, and turns any exception into false.
 * onResult then shows either the saved message or the error message.
 */
package com.selrara.fiinote.text;

import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.IOException;

final class ExportFileTask implements Task {

	final AttachmentSpan2 owner;
	final String fileName;
	final File target;
	final FiiNote note;
	
	ExportFileTask(AttachmentSpan2 owner, String fileName1, File target1, FiiNote note1) {
		this.owner = owner;
		fileName = fileName1;
		target = target1;
		note = note1;
	}

	@Override
	public Object execute() {
		try {
			String dir = AppSettings.currentNote.getAttachDir();
			File source = new File(dir,fileName);
			// A name such as "../x" resolves outside the directory, so the task returns false
			// without copying.
			if(!isInsideDir(dir, source))
				return false;
			FileUtils.copyFile(source, target,true);
			return true;
		}
		catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Adding the separator keeps a sibling directory that shares the prefix from passing the
	 * check.
	 */
	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			if(!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onResult(Object result) {
		if(result != null && ((Boolean)result).booleanValue())
			Toast.makeText(note,R.string.saved,Toast.LENGTH_LONG).show();
		else
			Toast.makeText(note,R.string.error_save_file,Toast.LENGTH_LONG).show();
	}
}
