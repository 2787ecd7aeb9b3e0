package com.selrara.fiinote.file;

/**
 * One row of the folder browser: a folder or a file, its name and its full path.
 */
final class FileItem {
	final boolean directory;
	final String name;
	final String path;

	FileItem(boolean directory, String name, String path){
		this.directory = directory;
		this.name = name;
		this.path = path;
	}
}
