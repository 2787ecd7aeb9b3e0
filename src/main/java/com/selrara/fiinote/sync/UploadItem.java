package com.selrara.fiinote.sync;

import java.io.File;

/**
 * An attachment that a template sync sends: its name, file, content hash and size.
 */
final class UploadItem {
	final String name;
	final File file;
	final String hash;
	final long size;

	UploadItem(String name, File file, String hash, long size) {
		this.name = name;
		this.file = file;
		this.hash = hash;
		this.size = size;
	}
}
