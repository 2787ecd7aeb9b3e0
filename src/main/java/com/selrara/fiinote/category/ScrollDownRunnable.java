package com.selrara.fiinote.category;

import android.widget.ScrollView;

/**
 * Scrolls the list down until the highlighted row is in view, once the row has its place.
 */
final class ScrollDownRunnable implements Runnable {
    final CategoryFragment owner;
    final ScrollView scroll;
    final int y;

    ScrollDownRunnable(CategoryFragment fragment, ScrollView scroll, int y) {
        this.owner = fragment;
        this.scroll = scroll;
        this.y = y;
    }

    @Override
    public final void run() {
        this.scroll.smoothScrollTo(0, this.y);
    }
}
