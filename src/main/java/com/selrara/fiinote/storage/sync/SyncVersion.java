package com.selrara.fiinote.storage.sync;

/**
 * One version of a note that was sent to or received from the server.
 */
public final class SyncVersion {
	public long created;
	public long contentVersion;
	public long metaVersion;
	public long modifiedAt;
	public long saveTime;
	public long editTime;
}
