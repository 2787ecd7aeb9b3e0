/*
 * Holds the chosen folder, target and note paths from the moment the confirmation is shown, and on
 * confirm moves those notes. It then leaves selection mode and reloads the list.
 */
package com.selrara.fiinote.browser;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * Moves the notes into the folder once the user confirmed it.
 */
final class MoveConfirmListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final NoteFolder folder;
    final String target;
    final String[] paths;

    MoveConfirmListener(BrowserActivity activity, NoteFolder folder, String target, String[] paths) {
        this.activity = activity;
        this.folder = folder;
        this.target = target;
        this.paths = paths;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The move runs before the reload so the reloaded list no longer contains the moved notes.
        // Selection mode ends first, so no stale checks remain over the changed rows.
        NoteStorage.moveNotesTo(activity, paths, folder, target);
        activity.exitSelectionMode();
        activity.reloadList(false, true);
    }
}
