/*
 * Exercises FileUtils' byte helpers. Each fixed-size, variable-size and string writer is paired
 * with its reader on one stream. Ints and shorts are read from a byte array at an offset.
 * Key-based encryption and decryption are checked, and so is zip extraction, which must keep
 * entries inside the target folder.
 */
package com.selrara.fiinote.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class FileUtilsCodecTest {

	@Test
	public void eachKindRoundTrips() throws Exception {
		// One 16-byte scratch buffer is shared by every call that takes one, and the values are
		// read back in the order they were written.
		byte[] buf = new byte[16];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		FileUtils.writeShort(os, (short) -2, buf);
		FileUtils.writeInt(os, Integer.MIN_VALUE, buf);
		FileUtils.writeLong(os, 1765000000000L, buf);
		FileUtils.writeFloat(os, 1.5f, buf);
		FileUtils.writeVar(os, 300, buf);
		FileUtils.writeVar(os, 5, buf);
		// The writeString overload without a buffer is read back by the readString overload
		// without a buffer at the matching place.
		FileUtils.writeString(os, "name.note");
		FileUtils.writeString(os, "Label \u00e9", buf);
		FileUtils.writeString(os, null, buf);
		// 70000 chars are written with writeLongString and must come back whole through
		// readLongString.
		char[] big = new char[70000];
		Arrays.fill(big, 'x');
		FileUtils.writeLongString(os, new String(big), buf);
		InputStream is = new ByteArrayInputStream(os.toByteArray());
		assertEquals(-2, FileUtils.readShort(is, buf));
		assertEquals(Integer.MIN_VALUE, FileUtils.readInt(is, buf));
		assertEquals(1765000000000L, FileUtils.readLong(is, buf));
		assertEquals(1.5f, FileUtils.readFloat(is, buf), 0f);
		assertEquals(300, FileUtils.readVarInt(is, buf));
		assertEquals(5, FileUtils.readVarInt(is, buf));
		assertEquals("name.note", FileUtils.readString(is));
		assertEquals("Label \u00e9", FileUtils.readString(is, buf));
		assertNull(FileUtils.readString(is, buf));
		assertEquals(new String(big), FileUtils.readLongString(is, buf));
		// Every written byte has been consumed by now, so one more readByte must hit the end and
		// throw EOFException.
		try {
			FileUtils.readByte(is);
			fail("read past the end");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void intsReadBackFromByteArraysAtTheirOffset() throws Exception {
		byte[] buf = new byte[8];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The leading byte puts the int at offset 1, and the int's 4 bytes put the short at offset
		// 5.
		os.write(7);
		FileUtils.writeInt(os, 123456789, buf);
		FileUtils.writeShort(os, (short) 999, buf);
		byte[] data = os.toByteArray();
		assertEquals(123456789, FileUtils.readInt(data, 1));
		assertEquals(999, FileUtils.readShort(data, 5));
	}

	@Test
	public void lockedNoteBytesOpenOnlyWithTheirKey() throws Exception {
		byte[] plain = "secret page".getBytes(StandardCharsets.UTF_8);
		byte[] sealed = FileUtils.encrypt("vault key", plain);
		byte[] opened = FileUtils.decrypt("vault key", sealed);
		// decrypt hands back the 8-byte salt first, which NoteDocument.loadEncrypted skips.
		assertArrayEquals(plain, Arrays.copyOfRange(opened, 8, opened.length));
		try {
			// A different key must make decrypt throw, and any exception type counts.
			FileUtils.decrypt("wrong key", sealed);
			fail("a wrong key opened the note");
		} catch (Exception expected) {
		}
	}

	@Test
	public void extractZipWritesOnlyInsideItsFolder() throws Exception {
		File tmp = Files.createTempDirectory("zip").toFile();
		File zip = new File(tmp, "tpl.notz");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// The "../outside.txt" entry names a path above the extraction folder, beside it in
			// tmp.
			for (String name : new String[] {"../outside.txt", "tpl.note"}) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(1);
			}
		}
		File dir = new File(tmp, "note");
		dir.mkdirs();
		FileUtils.extractZip(zip, dir, true);
		// The ordinary entry is extracted, and nothing appears in tmp, the parent of the target
		// folder.
		assertTrue(new File(dir, "tpl.note").exists());
		assertFalse(new File(tmp, "outside.txt").exists());
	}
}
