/*
 * Arrow handler for sub-notes folder rows. It toggles the row's path in the fixed-folder list,
 * then rebuilds the fragment's list with animation off so the change appears at once. Animation is
 * switched back on afterwards.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.storage.FixedFolders;

/*package*/ final class RowLinkClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        FixedFolders.toggleFolder(this.owner.owner.host, this.path);
        this.owner.owner.setAnimated(false);
        this.owner.owner.refreshList();
        this.owner.owner.setAnimated(true);
    }

    /*package*/ RowLinkClickListener(FolderRowView row, String path) {
        super();
        this.owner = row;
        this.path = path;
    }

    final FolderRowView owner;
    final String path;

}
