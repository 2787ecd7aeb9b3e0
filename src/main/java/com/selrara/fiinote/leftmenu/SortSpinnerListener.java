package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * Responds to the star-only / show-all spinner. When the current note has a storage id that does
 * not start with "/", it saves the new view mode and may refresh the category list. In every case
 * it then scrolls the menu.
 */
final class SortSpinnerListener implements AdapterView.OnItemSelectedListener {
    final LeftMenuPanel panel;
    final FiiNote note;

    SortSpinnerListener(LeftMenuPanel leftMenuPanel, FiiNote fiiNote) {
        this.panel = leftMenuPanel;
        this.note = fiiNote;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        FiiNote fiiNote = this.note;
        // Item 1 shows all pages (mode 3), item 0 only starred ones (mode 4)
        int mode = i == 1 ? 3 : 4;
        // No current note gives a null folder. A null folder, or one starting with "/", skips
        // saving the mode, and only the scroll below runs.
        String folder = AppSettings.currentNote == null ? null : AppSettings.currentNote.storageId;
        if (!(folder == null || folder.startsWith("/"))) {
            int order = AppSettings.currentNote.getSortOrder();
            int index = AppSettings.currentNote.getFolderIndex();
            // The category list is refreshed only when setViewMode returns true and the controller
            // reports it is loaded.
            if (AppSettings.currentNote.setViewMode(folder, index, order, mode) && fiiNote.categoryController.isLoaded()) {
                fiiNote.categoryController.refreshList();
            }
        }
        // Show-all scrolls down to the bottom edge of the dock view; star-only scrolls back to the
        // top.
        if (i == 1) {
            this.panel.scrollView.smoothScrollTo(0, this.note.findViewById(R.id.dock).getBottom());
            return;
        }
        this.panel.scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
