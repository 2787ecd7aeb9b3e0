package com.selrara.fiinote.storage.exchange.legacyimport.model;

import com.selrara.fiinote.notes.NoteEntry;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One page record of a FreeNote 7.x backup index (idx.fn). The page's body is the file
 * "<id>00", its pictures "<id>05" and its attachments the folder "<id>".
 * Stored as id (64 bit), title index (unsigned 16 bit), flags (bit 0 text only, bit 1 sketch
 * only), paper style (one byte), font size and text size in pixels (unsigned 16 bit, 0 for the
 * backup default), background color (32 bit) and the created, modified and accessed times (64 bit).
 */
public final class LegacyPageEntry {
    public long id;
    /** Index of the page title, see LegacyNoteParser.buildPageName. */
    public int name;
    public int index;
    public boolean textOnly;
    public boolean sketchOnly;
    public int paperStyle;
    public int fontSize;
    public int textSize;
    public int backgroundColor;
    public long created;
    public long modified;
    public long accessed;
    /** The note entry the page is imported as. */
    public NoteEntry note;

    public static LegacyPageEntry read(InputStream is, byte[] temp, int index) throws IOException {
        DataInputStream in = new DataInputStream(is);
        LegacyPageEntry e = new LegacyPageEntry();
        e.index = index;
        e.id = in.readLong();
        e.name = in.readUnsignedShort();
        int flags = in.readUnsignedByte();
        e.textOnly = (flags & 1) != 0;
        e.sketchOnly = (flags & 2) != 0;
        e.paperStyle = in.readUnsignedByte();
        e.fontSize = in.readUnsignedShort();
        e.textSize = in.readUnsignedShort();
        e.backgroundColor = in.readInt();
        e.created = in.readLong();
        e.modified = in.readLong();
        e.accessed = in.readLong();
        return e;
    }

    public final void bindNote(NoteEntry entry) {
        this.note = entry;
    }
}
