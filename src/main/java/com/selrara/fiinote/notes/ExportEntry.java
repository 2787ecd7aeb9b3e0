package com.selrara.fiinote.notes;

/**
 * A folder's template in an export manifest, with the names of the exported notes of that folder.
 */
public final class ExportEntry {
    public final NoteFileHeader header;
    public final String[] names;

    public ExportEntry(NoteFileHeader header, String[] names) {
        this.header = header;
        this.names = names;
    }
}
