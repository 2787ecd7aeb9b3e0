/*
 * Background task that copies an attachment to a temporary file and then hands the copy to the
 * note's share action. Any exception turns into a false result.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class CopyFileTask implements Task {

	final AttachmentSpan2 owner;
	final File source, target;
	final FiiNote note;
	
	CopyFileTask(AttachmentSpan2 owner, File source1, File target1, FiiNote note1) {
		this.owner = owner;
		source = source1;
		target = target1;
		note = note1;
	}

	@Override
	public Object execute() {
		try {
			FileUtils.copyFile(source,target,true);
			return true;
		}
		catch (Exception ignored) {
			return false;
		}
	}

	@Override
	public void onResult(Object result) {
		// A null or false result skips sharing without any message.
		if(result != null && ((Boolean)result).booleanValue())
			note.sectionValues.shareFileAuto(target);
	}
}
