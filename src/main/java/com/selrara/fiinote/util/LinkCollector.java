package com.selrara.fiinote.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Growable set of strings (links of a note, tags of an entry or a calc cell). Only the first count
 * slots of items are in use.
 */
public final class LinkCollector {
	public String[] items;
	public int count;

	public LinkCollector() {
	}

	public LinkCollector(String[] items) {
		this.items = items;
		this.count = items == null ? 0 : items.length;
	}

	/** Adds s unless it is already there. */
	public final void add(String s) {
		if (contains(s)) {
			return;
		}
		if (items == null) {
			items = new String[4];
		} else if (count == items.length) {
			items = Arrays.copyOf(items, count * 2 + 1);
		}
		items[count++] = s;
	}

	public final boolean contains(String s) {
		for (int i = 0; i < count; i++) {
			if (items[i].equals(s)) {
				return true;
			}
		}
		return false;
	}

	public final String[] toArray() {
		return count == 0 ? new String[0] : Arrays.copyOf(items, count);
	}

	/** Writes the count, then each string, with the byte codec of FileUtils. */
	public final void writeTo(OutputStream os, byte[] buf) throws IOException {
		FileUtils.writeInt(os, count, buf);
		for (int i = 0; i < count; i++) {
			FileUtils.writeString(os, items[i], buf);
		}
	}

	/** Replaces the content with what writeTo wrote. */
	public final void readFrom(InputStream is, byte[] buf) throws IOException {
		int n = FileUtils.readInt(is, buf);
		items = n == 0 ? null : new String[n];
		for (int i = 0; i < n; i++) {
			items[i] = FileUtils.readString(is, buf);
		}
		count = n;
	}
}
