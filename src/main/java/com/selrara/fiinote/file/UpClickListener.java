/*
 * Moves the browser to the parent of the current folder; at the file system root getParentFile is
 * null and the click does nothing.
 */
package com.selrara.fiinote.file;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class UpClickListener implements View.OnClickListener{
	final FileDialog dialog;
	UpClickListener(FileDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v){
		File f = FileUtils.getFile(dialog.currentPath).getParentFile();
		if (f != null) dialog.showDirectory(f.getAbsolutePath());
	}
}
