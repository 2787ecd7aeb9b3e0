/*
 * Handles the panel's menu button. In edit mode 6 it opens the mode selection dialog and stops
 * auto-play and the selection; otherwise it opens the export dialog with a sanitized file name
 * taken from the current page's label or the note's title.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.dialog.ModeSelectDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.util.FileUtils;

final class MenuClickListener implements View.OnClickListener
{
    final PageBar pageBar;

    MenuClickListener(PageBar pageView)
    {
        this.pageBar = pageView;
    }

    @Override
    public final void onClick(View v)
    {
        if (pageBar.activity.editMode == 6)
        {
            new ModeSelectDialog(pageBar.activity).show();
            // Removing pending message 1 keeps auto-play from turning pages while the dialog is
            // open.
            pageBar.autoPlayHandler.removeMessages(1);
            pageBar.setSelectedIndex(-1);
            pageBar.editor.invalidate();
        }
        else
        {
            String defaultName;
            if (AppSettings.currentNote.pageName != null)
            {
                NoteEntry entry = NoteStorage.storeForPath(AppSettings.currentFolder).getEntry(AppSettings.currentNote.pageName);
                // When the open page's name is not listed in the current folder's store, the
                // handler returns and no export dialog appears.
                if (entry == null)
                    return;
                defaultName = entry.getLabel(true);
            }
            else
                defaultName = AppSettings.currentNote.getTitle();

            AppSettings.setPendingPath(null);
            NoteExporter2.showExportDialog(pageBar.activity,
                    FileUtils.sanitizeName(defaultName),
                    true);
        }
    }
}
