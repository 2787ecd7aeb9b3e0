package com.selrara.fiinote.storage.sync;

import com.selrara.fiinote.notes.NoteFileHeader;

/**
 * A template that the next sync uploads.
 */
public final class SyncItem {
	public final NoteFileHeader template;

	public SyncItem(NoteFileHeader template) {
		this.template = template;
	}
}
