/*
 * Keeps NoteEntry objects in ascending date order in an ItemList, placing entries with equal dates
 * by an optional map from a date to an ordered array of file names.
 */
package com.selrara.fiinote.notes;

import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.ItemList;

import java.util.HashMap;

public final class NoteList
extends ItemList {
    /**
     * Tells whether e1 precedes e2 among entries of one date: true when the map has no names for
     * e1's date or does not list e2, false when it lists e2 but not e1, otherwise by their
     * positions in the array.
     */
    private static boolean isBefore(HashMap<Long, String[]> order, NoteEntry e1, NoteEntry e2) {
        String[] names = order.get(e1.date);
        if (names == null) {
            return true;
        }
        int pos2 = FileUtils.indexOf(names, e2.fileName);
        if (pos2 == -1) {
            return true;
        }
        int pos1 = FileUtils.indexOf(names, e1.fileName);
        if (pos1 == -1) {
            return false;
        }
        return pos1 < pos2;
    }

    /**
     * Appends when the list is empty or the entry is newer than the tail. Otherwise walks from the
     * head, remembering the node to insert after: each older node, and each equal-date node that
     * isBefore places ahead of the entry; the walk stops at the first newer node or an equal-date
     * node that should follow. preferOrder only matters without a map: for dates 10, 20, 20, 30
     * and a new 20, true inserts before 30 and false after 10. Returns whether an equal date was
     * met.
     */
    private static boolean insertNote(HashMap<Long, String[]> fileOrder, NoteList list, NoteEntry entry, boolean preferOrder) {
        boolean exactTimestampMatch = false;
        if (list.tail == null || ((NoteEntry)list.tail).date < entry.date) {
            list.add(entry);
            return false;
        }
        NoteEntry insertAfter = null;
        NoteEntry current = (NoteEntry)list.head;
        while (current != null) {
            if (current.date >= entry.date) {
                if (preferOrder) {
                    if (current.date != entry.date) {
                        break;
                    }
                    if (fileOrder == null || NoteList.isBefore(fileOrder, current, entry)) {
                        insertAfter = current;
                        exactTimestampMatch = true;
                    } else {
                        exactTimestampMatch = true;
                        break;
                    }
                } else {
                    if (current.date != entry.date) {
                        break;
                    }
                    if (fileOrder == null || !NoteList.isBefore(fileOrder, current, entry)) {
                        exactTimestampMatch = true;
                        break;
                    }
                    insertAfter = current;
                    exactTimestampMatch = true;
                }
            } else {
                insertAfter = current;
            }
            current = (NoteEntry)current.next;
        }
        if (insertAfter != null) {
            list.insertAfter(insertAfter, entry);
        } else {
            list.addFirst(entry);
        }
        return exactTimestampMatch;
    }

    /**
     * Passes no name map, so preferOrder alone decides placement among equal dates.
     */
    public final boolean add(NoteEntry noteEntry, boolean preferOrder) {
        return NoteList.insertNote(null, this, noteEntry, preferOrder);
    }

    public final boolean addSorted(HashMap<Long, String[]> order, NoteEntry noteEntry) {
        return NoteList.insertNote(order, this, noteEntry, true);
    }
}
