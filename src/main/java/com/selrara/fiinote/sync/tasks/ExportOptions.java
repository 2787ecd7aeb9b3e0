package com.selrara.fiinote.sync.tasks;

import java.util.HashMap;

/**
 * Collects the note entries a sync adds or moves, by file name: those of the notes store and
 * those of the other stores.
 */
public final class ExportOptions {
	public final HashMap mainEntries = new HashMap();
	public final HashMap otherEntries = new HashMap();
}
