package com.selrara.fiinote.storage.sync;

/**
 * A time the account recorded for a synced item (a note, template or calendar day), kept in the
 * account's maps.
 */
public final class TimestampUtil {
	private long timestamp;

	public TimestampUtil(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * null for a missing record.
	 */
	public static Long toLong(TimestampUtil t) {
		return t == null ? null : Long.valueOf(t.timestamp);
	}

	public static Long parseTimestamp(TimestampUtil t) {
		return toLong(t);
	}
}
