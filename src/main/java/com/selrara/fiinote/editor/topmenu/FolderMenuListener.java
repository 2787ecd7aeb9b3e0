package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * Picks of the folder menu: a recent folder moves the note there, the next two open the folder
 * chooser of the notes and the archive store, and the last two move the note to the trash or
 * delete it.
 */
final class FolderMenuListener implements MenuItemListener {
    final TopMenuController owner;
    final String[] recentFolders;

    FolderMenuListener(final TopMenuController owner, final String[] recentFolders) {
        this.owner = owner;
        this.recentFolders = recentFolders;
    }

    @Override
    public final boolean onItemSelected(int index) {
        if (AppSettings.currentNote == null) {
            return true;
        }
        final int recent = recentFolders == null ? 0 : recentFolders.length;
        if (index < recent) {
            NoteStorage.showNoteMoveDialog(owner.editor, null, NoteStorage.storeForPath(AppSettings.currentFolder),
                    AppSettings.currentFolder, recentFolders[index], new String[]{AppSettings.currentNote.pageName});
        } else if (index == recent) {
            NoteStorage.showFolderChooser(owner.editor, null, NoteStorage.getNotesStore(), AppSettings.currentFolder);
        } else if (index == recent + 1) {
            NoteStorage.showFolderChooser(owner.editor, null, NoteStorage.getArchiveStore(), AppSettings.currentFolder);
        } else if (index == recent + 2) {
            owner.editor.moveToTrash(false);
        } else {
            owner.editor.moveToTrash(true);
        }
        return true;
    }

    @Override
    public final void onDismiss() {
    }
}
