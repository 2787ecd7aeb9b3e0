package com.selrara.fiinote.notes;

import java.util.Comparator;

/**
 * Oldest first, as the note lists keep them; notes of the same date by sortOrder.
 */
final class NoteComparator implements Comparator<NoteEntry> {
    @Override
    public int compare(NoteEntry a, NoteEntry b) {
        if (a.date != b.date) {
            return a.date < b.date ? -1 : 1;
        }
        return a.sortOrder < b.sortOrder ? -1 : (a.sortOrder > b.sortOrder ? 1 : 0);
    }
}
