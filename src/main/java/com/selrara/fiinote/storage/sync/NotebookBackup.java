package com.selrara.fiinote.storage.sync;

import com.selrara.fiinote.storage.NoteDocument;

import java.util.LinkedList;

/**
 * A note read from a shared notebook backup, with the attachments still to download.
 */
public final class NotebookBackup {
	public String pageId;
	public String noteKey;
	public long createdTime;
	public NoteDocument note;
	public final LinkedList<AttachmentRef> attachments = new LinkedList<AttachmentRef>();
}
