/*
 * Turns the owning fragment's pager to page index 2, animated, on every click; the clicked view is
 * not used.
 */
package com.selrara.fiinote.category;

import android.view.View;

/**
 * Goes to the page of the tags.
 */
final class NotesLinkListener implements View.OnClickListener {
    final CategoryFragment owner;

    NotesLinkListener(CategoryFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.owner.pager.setCurrentPage(2, true);
    }
}
