package com.selrara.fiinote.storage.sync;

import java.util.ArrayList;

/**
 * The versions of one note that the account knows from syncing, oldest first.
 */
public final class SyncEntry {
	public final ArrayList<SyncVersion> versions = new ArrayList<SyncVersion>();

	public SyncEntry(SyncVersion version) {
		if (version != null)
			versions.add(version);
	}

	public final void add(SyncVersion version) {
		versions.add(version);
	}
}
