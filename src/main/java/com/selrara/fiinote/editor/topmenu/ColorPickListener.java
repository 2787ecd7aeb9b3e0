package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * A slot of the colour menu gives the note that label colour. The slots are laid out as
 * showColorMenu fills them: a clearing slot first when the note has a colour, then every colour
 * but the note's own and the seventh.
 */
final class ColorPickListener implements View.OnClickListener {
    final TopMenuController owner;
    final int[] slotIds;
    final int colorIndex;

    ColorPickListener(final TopMenuController owner, final int[] slotIds, final int colorIndex) {
        this.owner = owner;
        this.slotIds = slotIds;
        this.colorIndex = colorIndex;
    }

    @Override
    public final void onClick(final View v) {
        int slot = 0;
        while (slot < slotIds.length && slotIds[slot] != v.getId()) {
            slot++;
        }
        if (slot == slotIds.length || AppSettings.currentNote == null) {
            return;
        }
        int picked = -1;
        int next = 0;
        if (colorIndex != 0) {
            if (slot == 0) {
                picked = 0;
            }
            next = 1;
        }
        for (int color = 0; picked == -1 && color < AppSettings.labelColors.length; color++) {
            if (color != colorIndex - 1 && color != 6) {
                if (next == slot) {
                    picked = color + 1;
                }
                next++;
            }
        }
        if (picked == -1) {
            return;
        }
        synchronized (NoteStorage.lock) {
            final NoteFolder folder = NoteStorage.getFolder(AppSettings.currentNote.storageId);
            final NoteEntry entry = folder.findEntry(AppSettings.currentNote.pageName);
            if (entry != null) {
                entry.priority = picked;
                folder.save(owner.editor);
            }
        }
        owner.editor.refreshTitle();
    }
}
