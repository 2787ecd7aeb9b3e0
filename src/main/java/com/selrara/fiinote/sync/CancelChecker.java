/*
 * Reports cancellation when the optional parent check does, or when the note's stored header is
 * gone or its timestamp no longer equals the sync state's updatedAt, so an edit made mid-transfer
 * aborts it.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.account.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

final class CancelChecker
implements CancelCheck
{
	final CancelCheck parent;
	final TemplateStore store;
	final SyncState noteInfo;

	CancelChecker(CancelCheck cc, TemplateStore ep, SyncState s)
	{
		parent = cc;
		store = ep;
		noteInfo = s;
	}

	@Override
	public final boolean isCancelled()
	{
		if(parent != null && parent.isCancelled())
			return true;
		// The header is read under the same lock that syncNote uses when it checks the note.
		synchronized(TemplateStore.lock)
		{
			NoteFileHeader ep = (NoteFileHeader)store.templates.get(noteInfo.noteId);
			return ep == null || ep.timestamp != noteInfo.updatedAt;
		}		
	}
}
