package com.selrara.fiinote.nm;

/**
 * A stored favorite: its notification id and whether it is pinned (ongoing).
 */
final class FavEntry {
	final int id;
	boolean enabled;

	FavEntry(int id, boolean enabled) {
		this.id = id;
		this.enabled = enabled;
	}
}
