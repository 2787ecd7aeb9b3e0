/*
 * Holds a numeric kind and an optional char array that is stored as an int length followed by that
 * many chars. `readFrom` reads the length and then the chars in chunks, `writeTo` writes the same
 * format back, and `copy` builds a new span that shares the same array.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;
import java.util.Arrays;

public final class CharDataSpan implements FormatElement {
	
	private CharDataSpan(int kind,char[] data) {
		this.data = data;
		this.type=kind;
	}
	protected CharDataSpan(int kind) {
		this.type=kind;
	}
	public char[] data;
	public int type;
	
	
	@Override
	public final int getTypeId() {
		return 33;
	}
	
	@Override
	public final int readFrom(String key, String value, int version, boolean tag, DataReader in, DrawContext context, int[] spanConfigs)  throws IOException {
		// A length of zero or less stores null, and the return value is `len + 1`, so a length of
		// 0 returns 1.
		int len = in.readInt();
		if(len <= 0) {
			data = null;
		} else {
			data = readChars(in, len);
		}
		return len + 1;
	}

	private static char[] readChars(DataReader in, int len) throws IOException {
		// The buffer starts at no more than 8192 chars and doubles only as data arrives, capped at
		// `len`. For `len` 20000 the capacity goes from 8192 to 16384 to 20000, and the last chunk
		// shrinks to 3616 chars.
		char[] result = new char[Math.min(len, 8192)];
		char[] chunk = new char[result.length];
		int n = 0;
		while (n < len) {
			int count = Math.min(len - n, chunk.length);
			if (count != chunk.length)
				chunk = new char[count];
			// Any read that does not return exactly `count` chars stops the whole read with an
			// IOException.
			if (in.read(chunk) != count)
				throw new IOException();
			if (n + count > result.length)
				result = Arrays.copyOf(result, (int) Math.min((long) len, Math.max((long) n + count, result.length * 2L)));
			System.arraycopy(chunk, 0, result, n, count);
			n += count;
		}
		return result;
	}

	@Override
	public final void writeTo(DataWriter out) throws IOException {
		// Null and empty arrays are both written as length 0, and `readFrom` turns that length
		// back into null.
		if(data == null || data.length==0)	
			out.writeInt(0);		
		else {
			out.writeInt(data.length);
			out.write(data);
		}
	}
	
	@Override
	public final FormatElement copy() {
		return new CharDataSpan(type,data);
	}

	@Override
	public final int getTag() {
		return type;
	}

}
