/*
 * Follows the list's scrolling: every scroll callback records the first visible row in the
 * activity's listPosition, and reaching the idle state asks the activity for a list update.
 */
package com.selrara.fiinote.browser;

import android.widget.AbsListView;

/**
 * Keeps the list position, and loads the rows' previews once scrolling stops.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
    final BrowserActivity activity;

    ListScrollListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called repeatedly during a scroll, so listPosition always holds the latest top row.
        activity.listPosition = firstVisibleItem;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state schedules the update; flinging and touch-scrolling states do
        // nothing.
        if (scrollState == SCROLL_STATE_IDLE) {
            activity.scheduleListUpdate();
        }
    }
}
