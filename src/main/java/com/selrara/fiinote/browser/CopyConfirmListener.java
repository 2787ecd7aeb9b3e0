/*
 * Runs on a click in the confirm dialog without checking which button was pressed. It copies the
 * paths into target, then leaves selection mode and reloads the list.
 */
package com.selrara.fiinote.browser;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.NoteStorage;

/**
 * Copies the notes into the folder once the user confirmed it.
 */
final class CopyConfirmListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final String target;
    final String[] paths;

    CopyConfirmListener(BrowserActivity activity, String target, String[] paths) {
        this.activity = activity;
        this.target = target;
        this.paths = paths;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With filterType -1 the source store comes from the activity's folderPath; otherwise null
        // is passed as the store.
        NoteStorage.copyNotes(activity, paths, activity.filterType == -1 ? NoteStorage.storeForPath(activity.folderPath) : null, target, false);
        activity.exitSelectionMode();
        activity.reloadList(false, true);
    }
}
