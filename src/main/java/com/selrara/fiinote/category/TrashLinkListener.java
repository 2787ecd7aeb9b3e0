package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.storage.LockStore;

/**
 * Opens all notes of the trash. A locked folder asks for its key first.
 */
final class TrashLinkListener implements View.OnClickListener {
    final CategoryFragment owner;

    TrashLinkListener(CategoryFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (!LockStore.tryUnlock(this.owner.host, "##trashbox/##all")) {
            this.owner.selectCategory("##trashbox/##all", false, true, 120);
        }
    }
}
