/*
 * Handles a choice in the layout popup opened from the notes row's expand button.
 */
package com.selrara.fiinote.category;

import android.content.Context;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;

/*package*/ final class ItemSelectListener implements MenuItemListener {
    @Override
    public final void onDismiss() {
    }

    @Override
    public final boolean onItemSelected(int index) {
        // Out-of-range indexes and re-picking the current mode are ignored. Otherwise index 1
        // turns compact mode on and 0 turns it off. The list is rebuilt with animation switched
        // off and then back on, so the rebuild itself is not animated.
        if(index < this.labels.length && index != ((AppSettings.get((Context) null).compactMode) ?1:0)) {
            AppSettings.setCompactMode(index==1);

            this.owner.owner.setAnimated(false);
            this.owner.owner.refreshList();
            this.owner.owner.setAnimated(true);
        }

        // Returns true on every selection, including ignored ones.
        return true;
    }

    /*package*/ ItemSelectListener(FolderRowView row, CharSequence[] labels) {
        super();
        this.owner = row;
        this.labels = labels;
    }

    final FolderRowView owner;
    final CharSequence[] labels;

}
