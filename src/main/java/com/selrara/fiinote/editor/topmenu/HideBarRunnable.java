package com.selrara.fiinote.editor.topmenu;

/**
 * Hides a timed request of the bar when its time is up, if the bar still shows it.
 */
final class HideBarRunnable implements Runnable {
    final SplitActionBar bar;
    final int id;

    HideBarRunnable(final SplitActionBar bar, final int id) {
        this.bar = bar;
        this.id = id;
    }

    @Override
    public final void run() {
        bar.hide(id);
    }
}
