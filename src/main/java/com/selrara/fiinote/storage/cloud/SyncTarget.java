package com.selrara.fiinote.storage.cloud;

import com.selrara.fiinote.util.LinkCollector;

import java.util.HashMap;

/**
 * One note as a sync sees it: either the local note (its folder, name and times) or the server's
 * record of it. modifiedAt is the note entry's created time, editTime and saveTime the versions of
 * its text and its drawing, createdAt its date and mode its priority.
 */
public final class SyncTarget {
	public String noteId;
	public String storageId;
	public long modifiedAt;
	public long editTime;
	public long saveTime;
	public long createdAt;
	public long accessTime;
	public long syncTime;
	public long baseVersion;
	public int mode;
	public boolean archive;
	public boolean deleted;
	public boolean skip;
	public boolean dirty;
	public boolean allFilesExist;
	public String[] tags = new String[0];
	public String[] fileNames;
	public final HashMap<String, String> fileMap = new HashMap<String, String>();
	public final LinkCollector metaBlock = new LinkCollector();
	public boolean hasPicture;
	public boolean hidden;
	public boolean pinned;
	public boolean locked;
	public boolean hasAppLink;

	public SyncTarget(String noteId) {
		this.noteId = noteId;
	}
}
