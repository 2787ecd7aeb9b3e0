// Stand-in for the app's server (part of StubServer): the byte codec of its requests and replies,
// and the multipart bodies that the app posts. Written from the app's client code only.
package com.selrara.fiinote.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Values are big-endian. Kinds, by the letter the field lists use:
 * b byte, h short, i int, l long, v var int (7 bits a byte, low group first, high bit = more),
 * c short string (1-byte length), s string (2-byte length), L long string (4-byte length); string
 * lengths count UTF-8 bytes, and a length of 0 stands for null (util.FileUtils' codec).
 * A reply is a 0 byte, the status as a short (offset 1), then the payload (from byte 3).
 */
final class Wire {
	private Wire() {
	}

	static int u8(InputStream in) throws IOException {
		int c = in.read();
		if (c < 0)
			throw new EOFException();
		return c;
	}

	static long num(InputStream in, int bytes) throws IOException {
		long v = 0;
		for (int i = 0; i < bytes; i++)
			v = (v << 8) | u8(in);
		return v;
	}

	static void num(OutputStream out, long v, int bytes) throws IOException {
		for (int i = bytes - 1; i >= 0; i--)
			out.write((int) (v >>> (8 * i)) & 0xFF);
	}

	static int varInt(InputStream in) throws IOException {
		int v = 0;
		for (int shift = 0;; shift += 7) {
			int c = u8(in);
			v |= (c & 0x7F) << shift;
			if ((c & 0x80) == 0)
				return v;
		}
	}

	static void varInt(OutputStream out, int v) throws IOException {
		while ((v & ~0x7F) != 0) {
			out.write((v & 0x7F) | 0x80);
			v >>>= 7;
		}
		out.write(v);
	}

	static String str(InputStream in, int lenBytes) throws IOException {
		long len = num(in, lenBytes);
		if (len == 0)
			return null;
		byte[] b = new byte[(int) len];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) u8(in);
		return new String(b, StandardCharsets.UTF_8);
	}

	static void str(OutputStream out, String s, int lenBytes) throws IOException {
		if (s == null) {
			num(out, 0L, lenBytes);
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		num(out, b.length, lenBytes);
		out.write(b);
	}

	static Object read(InputStream in, char kind) throws IOException {
		switch (kind) {
		case 'b': return u8(in);
		case 'h': return (int) (short) num(in, 2);
		case 'i': return (int) num(in, 4);
		case 'l': return num(in, 8);
		case 'v': return varInt(in);
		case 'c': return str(in, 1);
		case 's': return str(in, 2);
		default: return str(in, 4);
		}
	}

	static void write(OutputStream out, char kind, Object v) throws IOException {
		switch (kind) {
		case 'b': out.write((Integer) v); break;
		case 'h': num(out, (Integer) v, 2); break;
		case 'i': num(out, (Integer) v, 4); break;
		case 'l': num(out, (Long) v, 8); break;
		case 'v': varInt(out, (Integer) v); break;
		case 'c': str(out, (String) v, 1); break;
		case 's': str(out, (String) v, 2); break;
		default: str(out, (String) v, 4);
		}
	}

	/** Reads one value of each kind in kinds. */
	static Object[] readAll(InputStream in, String kinds) throws IOException {
		Object[] v = new Object[kinds.length()];
		for (int i = 0; i < v.length; i++)
			v[i] = read(in, kinds.charAt(i));
		return v;
	}

	static void writeAll(OutputStream out, String kinds, Object... v) throws IOException {
		for (int i = 0; i < v.length; i++)
			write(out, kinds.charAt(i), v[i]);
	}

	/** A reply: 0, the status at offset 1, then the payload. */
	static ByteArrayOutputStream reply(int status) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(status >> 8);
		out.write(status & 0xFF);
		return out;
	}

	/** One part of a multipart/form-data body. */
	static final class Part {
		String name;
		String fileName;
		byte[] data;
	}

	/**
	 * The app ends a file part's data right at the next delimiter (no CRLF before it) and a field
	 * part's data with a CRLF; the last part is followed by CRLF and the closing delimiter.
	 */
	static List<Part> multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<Part>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0)
				break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0)
				break;
			Part p = new Part();
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			p.name = param(head, "name");
			p.fileName = param(head, "filename");
			int end = next;
			boolean last = next + delim.length + 1 < body.length && body[next + delim.length] == '-' && body[next + delim.length + 1] == '-';
			if ((p.fileName == null || last) && end - 2 >= headEnd + 4 && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			parts.add(p);
			pos = next;
		}
		return parts;
	}

	static Part part(List<Part> parts, String name) {
		for (Part p : parts)
			if (name.equals(p.name))
				return p;
		return null;
	}

	private static String param(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0)
			return null;
		i += key.length() + 4;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (b[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
