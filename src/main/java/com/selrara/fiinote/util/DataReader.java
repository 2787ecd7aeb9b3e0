package com.selrara.fiinote.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads what DataWriter writes. position counts the chars consumed so far, skipped ones included.
 */
public final class DataReader extends Reader {
	public int position;

	private final Reader in;

	public DataReader(Reader in) {
		this.in = in;
	}

	private int next() throws IOException {
		int c = in.read();
		if (c < 0) {
			throw new EOFException();
		}
		position++;
		return c;
	}

	public final int readInt() throws IOException {
		return (int) readLong();
	}

	public final int readVarInt() throws IOException {
		return readInt();
	}

	public final int readCompactInt() throws IOException {
		return readInt();
	}

	public final long readLong() throws IOException {
		long value = 0;
		int c;
		do {
			c = next();
			value = (value << 14) | (c & 0x3FFF);
		} while (c >= 0x4000);
		return value;
	}

	/** Returns null for a negative length. */
	public final String readString() throws IOException {
		int len = readInt();
		if (len < 0) {
			return null;
		}
		char[] chars = new char[len];
		if (read(chars) != len) {
			throw new EOFException();
		}
		return new String(chars);
	}

	/**
	 * A sized block, as SpannedTextCodec.writeSpannedTextWithSize writes it and as the server
	 * wraps a note's uploaded text: its size in chars, then the chars. Null for a negative size.
	 */
	public final String readBlock() throws IOException {
		return readString();
	}

	/** Fills buf as far as the stream allows; returns -1 only when nothing is left. */
	@Override
	public final int read(char[] buf, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int r = in.read(buf, off + n, len - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		position += n;
		return n == 0 && len > 0 ? -1 : n;
	}

	@Override
	public final long skip(long count) throws IOException {
		long done = 0;
		while (done < count) {
			long k = in.skip(count - done);
			if (k <= 0) {
				if (in.read() < 0) {
					break;
				}
				k = 1;
			}
			done += k;
		}
		position += (int) done;
		return done;
	}

	@Override
	public final void close() throws IOException {
		in.close();
	}
}
