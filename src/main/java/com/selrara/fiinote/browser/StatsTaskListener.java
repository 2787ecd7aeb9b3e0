/*
 * As a Task, execute refreshes the shared calculation cache through
 * BrowserActivity.refreshCalcCache and returns null. onResult then shows the month statistics
 * unless the activity is finishing.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.dialog.Task;

/**
 * Evaluates the calculation notes that changed, then shows this month's statistics.
 */
final class StatsTaskListener implements Task<Object> {
    final BrowserActivity activity;

    StatsTaskListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object execute() {
        BrowserActivity.refreshCalcCache();
        return null;
    }

    @Override
    public final void onResult(Object result) {
        // The result object is ignored; the check keeps a finishing activity from being redrawn.
        if (!activity.isFinishing()) {
            activity.showMonth();
        }
    }
}
