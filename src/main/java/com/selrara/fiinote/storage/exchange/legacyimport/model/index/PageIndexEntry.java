package com.selrara.fiinote.storage.exchange.legacyimport.model.index;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One picture placed on a legacy page: its file in the page's attachment folder, position and
 * size in page pixels at 100% text size, and rotation in degrees.
 * Stored as x, y (signed 16 bit), width, height (unsigned 16 bit), rotation / 90 (one byte) and
 * the file name (unsigned 16 bit length, UTF-8).
 */
public final class PageIndexEntry {
    public int x;
    public int y;
    public int width;
    public int height;
    public int rotation;
    public String fileName;

    public static PageIndexEntry read(InputStream is, byte[] temp) throws IOException {
        DataInputStream in = new DataInputStream(is);
        PageIndexEntry e = new PageIndexEntry();
        e.x = in.readShort();
        e.y = in.readShort();
        e.width = in.readUnsignedShort();
        e.height = in.readUnsignedShort();
        e.rotation = (in.readUnsignedByte() & 3) * 90;
        byte[] name = new byte[in.readUnsignedShort()];
        in.readFully(name);
        e.fileName = new String(name, "UTF-8");
        return e;
    }

    public final boolean isEmpty() {
        return fileName == null || fileName.length() == 0 || width <= 0 || height <= 0;
    }
}
