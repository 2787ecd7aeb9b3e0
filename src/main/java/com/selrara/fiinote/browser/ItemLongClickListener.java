package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.commonviews.ListEntry;

/**
 * A long press on a note starts selecting with that note checked; not while a page is picked.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BrowserActivity activity;

    ItemLongClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListEntry item = activity.adapter.getEntry(position);
        if (item == null || !item.isFolder() || activity.pickTitleRes != 0) {
            return false;
        }
        activity.enterSelectionMode();
        activity.adapter.checked[position] = true;
        activity.updateCount();
        activity.listView.invalidateViews();
        return true;
    }
}
