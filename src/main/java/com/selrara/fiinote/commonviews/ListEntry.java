/*
 * Mutable row model for note lists, with one constructor per row kind: a note entry with highlight
 * and depth, a labelled row with index, order and count, a bare type marker, a file position
 * record, and an alarm. Fields a constructor leaves alone keep Java defaults, except index, which
 * starts at -1. Equality compares only the referenced NoteEntry, by identity.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.notes.NoteEntry;

public final class ListEntry {
    public NoteEntry entry;
    public String fileName;
    public String folder;
    public String title;
    public int type;
    public String label;
    public int level;
    public boolean highlighted;
    public int position;
    public int offset;
    public int span;
    /**
     * Stays -1 for every constructor except the labelled one.
     */
    public int index = -1;
    public int count;
    public int order;
    public int weight;
    public AlarmData alarm;

    public ListEntry(NoteEntry entry2, boolean highlighted2) {
        this(entry2, highlighted2, 0);
    }

    public ListEntry(String label2, int index2, int order2, int count2) {
        this.label = label2;
        this.index = index2;
        this.order = order2;
        this.count = count2;
    }

    public ListEntry(int type2) {
        this.type = type2;
    }

    public ListEntry(String fileName2, String folder2, int position2, int offset2, int span2, int weight2) {
        // With no file name, only folder is kept and label becomes an empty string, so isFolder is
        // false for this row.
        if (fileName2 == null) {
            this.folder = folder2;
            this.label = "";
            return;
        }
        this.fileName = fileName2;
        this.folder = folder2;
        this.position = position2;
        this.offset = offset2;
        this.span = span2;
        this.weight = weight2;
    }

    /**
     * Reads fileName and folder straight from the entry, so a null entry throws
     * NullPointerException.
     */
    public ListEntry(NoteEntry entry2, boolean highlighted2, int level2) {
        this.entry = entry2;
        this.fileName = entry2.fileName;
        this.folder = entry2.folder;
        this.highlighted = highlighted2;
        this.level = level2;
    }

    public ListEntry(AlarmData alarm2) {
        this.alarm = alarm2;
    }

    /**
     * True only for rows backed by a NoteEntry, at depth zero, with no label.
     */
    public final boolean isFolder() {
        return this.label == null && this.level == 0 && this.entry != null;
    }

    @Override
    public final boolean equals(Object o) {
        boolean z = false;
        if (this == o) {
            z = true;
        } else if (!(o instanceof ListEntry)) {
        } else {
            // Two distinct rows without a NoteEntry are never equal, even when their labels match.
            if (this.entry != null && this.entry == ((ListEntry) o).entry) {
                z = true;
            }
        }
        return z;
    }
}
