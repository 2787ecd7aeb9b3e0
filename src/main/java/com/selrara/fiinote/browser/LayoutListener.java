package com.selrara.fiinote.browser;

import android.view.ViewTreeObserver;

/**
 * After each layout pass: the first one ends the initial load, and a turn of the screen redraws
 * the rows.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BrowserActivity activity;

    LayoutListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        if (activity.initialLoad) {
            BrowserActivity.clearInitialLoad(activity);
        }
        int width = activity.scrollLayout.getWidth();
        int height = activity.scrollLayout.getHeight();
        if (width != 0 && height != 0 && width > height != activity.isLandscape) {
            activity.isLandscape = width > height;
            activity.listView.invalidateViews();
        }
    }
}
