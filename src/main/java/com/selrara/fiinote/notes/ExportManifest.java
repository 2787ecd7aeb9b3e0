/*
 * Reads and writes the export manifest as one binary record: a 0 marker byte, the folderOnly byte,
 * the folder style, the entry count, then for each entry its path, the length-prefixed header
 * bytes and its note names. The file constructor parses exactly the order that writeTo produces,
 * so the two must change together. entryFor and folderEntry then look up templates in the loaded
 * entries.
 */
package com.selrara.fiinote.notes;

import com.selrara.fiinote.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The notz.mf file of an export: the templates of the exported notes' folders, and whether all
 * notes came from one folder (folderOnly) with that folder's colour.
 */
public final class ExportManifest {
    public ExportEntry[] entries;
    public boolean folderOnly;
    public int folderStyle;

    public ExportManifest(ExportEntry[] entries, boolean folderOnly, int folderStyle) {
        this.entries = entries;
        this.folderOnly = folderOnly;
        this.folderStyle = folderStyle;
    }

    public ExportManifest(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buf = new byte[8];
            // The first byte must be 0, as writeTo writes it; any other value, including -1 at the
            // end of the stream, rejects the file.
            if (in.read() != 0) {
                throw new IOException();
            }
            // Any byte other than 1 reads as false, so the 0 that writeTo writes for false comes
            // back as false.
            folderOnly = in.read() == 1;
            folderStyle = FileUtils.readInt(in, buf);
            int count = FileUtils.readInt(in, buf);
            // With a count of zero or less, entries stays null, and writeTo, entryFor and
            // folderEntry all treat null as no entries.
            if (count > 0) {
                entries = new ExportEntry[count];
                for (int i = 0; i < count; i++) {
                    String path = FileUtils.readString(in, buf);
                    byte[] data = new byte[FileUtils.readInt(in, buf)];
                    // The header bytes must all arrive in this one read; a shorter result fails
                    // the load instead of building a header from part of its data.
                    if (in.read(data) != data.length) {
                        throw new IOException();
                    }
                    String[] names = new String[FileUtils.readInt(in, buf)];
                    for (int j = 0; j < names.length; j++) {
                        names[j] = FileUtils.readString(in, buf);
                    }
                    entries[i] = new ExportEntry(new NoteFileHeader(path, data), names);
                }
            }
        } finally {
            in.close();
        }
    }

    public final void writeTo(File file) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            byte[] buf = new byte[8];
            out.write(0);
            out.write(folderOnly ? 1 : 0);
            FileUtils.writeInt(out, folderStyle, buf);
            // A null entries array is written as count 0, so it reads back as null.
            FileUtils.writeInt(out, entries == null ? 0 : entries.length, buf);
            if (entries != null) {
                for (ExportEntry e : entries) {
                    FileUtils.writeString(out, e.header.path, buf);
                    byte[] data = e.header.toBytes();
                    FileUtils.writeInt(out, data.length, buf);
                    out.write(data);
                    FileUtils.writeInt(out, e.names.length, buf);
                    for (String name : e.names) {
                        FileUtils.writeString(out, name, buf);
                    }
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * The template of the folder that the note came from, or null.
     */
    public final NoteFileHeader entryFor(String name) {
        if (entries != null) {
            for (ExportEntry e : entries) {
                for (String n : e.names) {
                    // The first matching entry wins, so a name listed under two folders resolves
                    // to the earlier one.
                    if (n.equals(name)) {
                        return e.header;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The template of the one folder of a folder-only export, or null.
     */
    public final NoteFileHeader folderEntry() {
        return entries == null || entries.length == 0 ? null : entries[0].header;
    }
}
