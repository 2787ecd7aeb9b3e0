/*
 * Handles the search bar menu, keeping the activity and the anchor view that opened it. Index 0
 * switches the activity to filter type 9. Any other index does nothing but still counts as
 * handled.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;

/**
 * The menu of the search bar; its one entry opens the statistics.
 */
final class SearchMenuListener implements MenuItemListener {
    final BrowserActivity activity;
    final View view;

    SearchMenuListener(BrowserActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final boolean onItemSelected(int index) {
        if (index == 0) {
            activity.setFilterType(9);
        }
        return true;
    }

    @Override
    public final void onDismiss() {
        // Clears the anchor's selected look once the menu closes, however it was closed.
        view.setSelected(false);
    }
}
