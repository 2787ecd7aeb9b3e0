package com.selrara.fiinote.category;

import android.widget.ScrollView;

/**
 * Scrolls the list up to the top of the highlighted row, once the row has its place.
 */
final class ScrollUpRunnable implements Runnable {
    final CategoryFragment owner;
    final ScrollView scroll;
    final int y;

    ScrollUpRunnable(CategoryFragment fragment, ScrollView scroll, int y) {
        this.owner = fragment;
        this.scroll = scroll;
        this.y = y;
    }

    @Override
    public final void run() {
        this.scroll.smoothScrollTo(0, this.y);
    }
}
