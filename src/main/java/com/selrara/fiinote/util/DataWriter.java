package com.selrara.fiinote.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the character form of a note body, which DataReader reads back. A number is written in
 * groups of 14 bits, highest group first: a char below 0x4000 is the last group, a char from 0x4000
 * to 0x7FFF says that more follow. 0 to 16383 take one char, an int at most three, a long at most
 * five. No char reaches the surrogate range, so the text survives a UTF-8 round trip.
 */
public final class DataWriter extends Writer {
	/** The largest value callers clamp to before writing. */
	public static final int maxValue = Integer.MAX_VALUE;

	private final Writer out;
	private final char[] groups = new char[5];

	public DataWriter(Writer out) {
		this.out = out;
	}

	/** Negative values are written as their unsigned 32 bits. */
	public final void writeInt(int value) throws IOException {
		writeLong(value & 0xFFFFFFFFL);
	}

	public final void writeVarInt(int value) throws IOException {
		writeInt(value);
	}

	public final void writeCompactInt(int value) throws IOException {
		writeInt(value);
	}

	public final void writeLong(long value) throws IOException {
		int n = groups.length;
		groups[--n] = (char) (value & 0x3FFF);
		value >>>= 14;
		while (value != 0) {
			groups[--n] = (char) (0x4000 | (value & 0x3FFF));
			value >>>= 14;
		}
		out.write(groups, n, groups.length - n);
	}

	/** The length, then the chars. Null is written as length -1. */
	public final void writeString(String s) throws IOException {
		if (s == null) {
			writeInt(-1);
		} else {
			writeInt(s.length());
			out.write(s);
		}
	}

	@Override
	public final void write(char[] buf, int off, int len) throws IOException {
		out.write(buf, off, len);
	}

	@Override
	public final void flush() throws IOException {
		out.flush();
	}

	@Override
	public final void close() throws IOException {
		out.close();
	}
}
