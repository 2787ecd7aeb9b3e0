/*
 * Dispatches the selection menu by index. It holds the checked note paths, the anchor view and the
 * labels the menu was built from. Items 3 and 4 only act when a folder is shown (filterType -1).
 * The last label renames, and only when exactly one note is checked. The anchor is deselected when
 * the menu closes.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * The menu of the checked notes: move (restore in the trash), copy, delete, in a folder also
 * password and date, and for one note rename. With nothing checked its one entry checks all.
 */
final class SelectMenuListener implements MenuItemListener {
    final BrowserActivity activity;
    final String[] paths;
    final View view;
    final boolean marked;
    final String[] labels;

    SelectMenuListener(BrowserActivity activity, String[] paths, View view, boolean marked, String[] labels) {
        this.activity = activity;
        this.paths = paths;
        this.view = view;
        this.marked = marked;
        this.labels = labels;
    }

    @Override
    public final boolean onItemSelected(int index) {
        // With no paths checked, any index toggles select-all and then refreshes the count.
        if (paths.length == 0) {
            activity.toggleSelectAll();
            activity.updateCount();
        } else if (index == 0) {
            // Inside the trash store, item 0 moves with a null folder, which restores the notes.
            // Anywhere else it opens the folder menu with the root included.
            if (activity.filterType == -1 && NoteStorage.storeForPath(activity.folderPath) == NoteStorage.getTrashStore()) {
                BrowserActivity.moveSelected(activity, null);
            } else {
                BrowserActivity.showFolderMenuWithRoot(activity, view);
            }
        } else if (index == 1) {
            BrowserActivity.showFolderMenu(activity, view);
        } else if (index == 2) {
            activity.deleteSelected();
        } else if (activity.filterType == -1 && index == 3) {
            BrowserActivity.showLockDialog(activity, paths);
        } else if (activity.filterType == -1 && index == 4) {
            BrowserActivity.showDateDialog(activity, paths);
        } else if (index == labels.length - 1 && paths.length == 1) {
            BrowserActivity.showRenameDialog(activity, paths[0]);
        }
        return true;
    }

    @Override
    public final void onDismiss() {
        view.setSelected(false);
    }
}
