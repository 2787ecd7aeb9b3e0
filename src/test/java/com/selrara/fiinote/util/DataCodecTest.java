/*
 * Checks that DataWriter and DataReader give back the ints, longs and strings they wrote, both
 * through UTF-8 bytes and through a plain string. It also checks that the reader's position counts
 * chars consumed by reads and by skips.
 */
package com.selrara.fiinote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DataCodecTest {

	@Test
	public void noteBodyRoundTripsThroughUtf8() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(new OutputStreamWriter(bytes, StandardCharsets.UTF_8));
		out.writeInt(0);
		// 16383 and 16384 sit on each side of 2^14, while -1 and Long.MIN_VALUE cover negative
		// values.
		out.writeInt(16383);
		out.writeInt(16384);
		out.writeInt(-1);
		out.writeLong(Long.MIN_VALUE);
		out.writeLong(1765000000000L);
		// A surrogate pair must survive the UTF-8 encoding, and null must stay distinct from the
		// empty string.
		out.writeString("Page \uD83D\uDE00 one");
		out.writeString(null);
		out.writeString("");
		// Closing flushes the OutputStreamWriter, so the bytes are complete before they are read.
		out.close();

		DataReader in = new DataReader(new InputStreamReader(new ByteArrayInputStream(bytes.toByteArray()), StandardCharsets.UTF_8));
		assertEquals(0, in.readInt());
		assertEquals(16383, in.readInt());
		assertEquals(16384, in.readInt());
		assertEquals(-1, in.readInt());
		assertEquals(Long.MIN_VALUE, in.readLong());
		assertEquals(1765000000000L, in.readLong());
		assertEquals("Page \uD83D\uDE00 one", in.readString());
		assertNull(in.readString());
		assertEquals("", in.readString());
	}

	@Test
	public void positionCountsReadAndSkippedChars() throws Exception {
		java.io.StringWriter text = new java.io.StringWriter();
		DataWriter out = new DataWriter(text);
		out.writeInt(5);
		out.writeString("abc");
		out.writeInt(7);
		out.flush();
		DataReader in = new DataReader(new java.io.StringReader(text.toString()));
		assertEquals(5, in.readInt());
		// The int 5 takes one char, and the 4 skipped chars are all of "abc", since the next read
		// gives 7.
		assertEquals(1, in.position);
		in.skip(4);
		assertEquals(5, in.position);
		assertEquals(7, in.readInt());
	}
}
