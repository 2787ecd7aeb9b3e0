package com.selrara.fiinote.category;

import android.view.View;

/**
 * Goes back to the page of the categories.
 */
final class BackClickListener implements View.OnClickListener {
    final CategoryFragment owner;

    BackClickListener(CategoryFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.owner.pager.setCurrentPage(1, true);
    }
}
