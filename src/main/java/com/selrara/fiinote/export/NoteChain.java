/*
 * Collects the names of notes joined in a chain, where the text of a note's last overlay item
 * names the next note. The names come back in HashSet order, not chain order.
 */
package com.selrara.fiinote.export;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.notes.NoteEntry;

import java.util.HashSet;

public final class NoteChain {

    /**
     * Follows links until a name repeats (add returns false, which also ends cycles), a note is
     * missing, unreadable or encrypted, has no overlay items, or its last item has no text. For
     * example, A linking to B linking back to A yields {A, B}.
     */
    private static void collectChain(NoteFolder folder, HashSet<String> names, String name) {
        while (names.add(name)) {
            NoteEntry entry = folder.findEntry(name);
            if (entry == null) {
                return;
            }
            NoteDocument doc = NoteDocument.loadFromInfo(entry, -1, false, false);
            if (doc == null || doc.encrypted || doc.body.overlay.count <= 0) {
                return;
            }
            name = doc.body.overlay.items[doc.body.overlay.count - 1].text;
            if (name == null) {
                return;
            }
        }
    }

    /**
     * With no start name the chain starts at the current note: its page name is added, then its
     * last overlay link is followed; a current note without such a link gives just its own name.
     */
    public static String[] collectNames(NoteFolder folder, String startName) {
        String[] result;
        if (startName != null) {
            HashSet<String> names = new HashSet<String>();
            collectChain(folder, names, startName);
            result = names.toArray(new String[0]);
        } else if (AppSettings.currentNote.body.overlay.count > 0 &&
                AppSettings.currentNote.body.overlay.items[AppSettings.currentNote.body.overlay.count - 1].text != null) {
            HashSet<String> names = new HashSet<String>();
            names.add(AppSettings.currentNote.pageName);
            collectChain(folder, names, AppSettings.currentNote.body.overlay.items[AppSettings.currentNote.body.overlay.count - 1].text);
            result = names.toArray(new String[0]);
        } else {
            result = new String[]{AppSettings.currentNote.pageName};
        }
        return result;
    }
}
