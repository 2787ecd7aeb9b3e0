package com.selrara.fiinote.storage.sync;

/**
 * One attachment of a shared notebook backup: its id on the server and its file name.
 */
public final class AttachmentRef {
	public String backupId;
	public String fileName;
}
