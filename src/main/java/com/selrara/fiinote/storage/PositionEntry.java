/*
 * Holds a saved offset and its timestamp; update overwrites both and reports whether either
 * changed, letting callers skip unneeded writes.
 */
package com.selrara.fiinote.storage;

final class PositionEntry {
	long timestamp;
	int offset;
	public PositionEntry(long timestamp, int offset) {
		this.update(timestamp, offset);
	}
	public final boolean update(long timestamp, int offset) {
		boolean result = false;
		if(this.timestamp != timestamp || this.offset != offset)
		{
			result = true;
			this.timestamp = timestamp;
			this.offset = offset;
		}
		return result;
	}
}
