/*
 * Orders browser entries by name alone through FileUtils.compare, without regard to whether an
 * entry is a folder.
 */
package com.selrara.fiinote.file;

import com.selrara.fiinote.util.FileUtils;

import java.util.Comparator;

final class FileItemComparator implements Comparator<FileItem>{
	final FileDialog dialog;
	FileItemComparator(FileDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public final int compare(FileItem f1, FileItem f2){
		return FileUtils.compare(f1.name, f2.name);
	}
}
