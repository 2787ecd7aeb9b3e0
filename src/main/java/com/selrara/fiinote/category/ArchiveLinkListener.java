package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.storage.LockStore;

/**
 * Opens all notes of the archive. A locked folder asks for its key first.
 */
final class ArchiveLinkListener implements View.OnClickListener {
    final CategoryFragment owner;

    ArchiveLinkListener(CategoryFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (!LockStore.tryUnlock(this.owner.host, "##archive/##all")) {
            this.owner.selectCategory("##archive/##all", false, true, 120);
        }
    }
}
