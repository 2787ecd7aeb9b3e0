/*
 * Handles the statistics menu, keeping the activity and its anchor view. Indexes 0 to 3 clear any
 * custom range and show the month, year, week or full-range view. Index 4 asks the user for a
 * range. Index 5 swaps which of chart and summary text is visible.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;

/**
 * The menu of the statistics: by month, year or week, everything, a range of dates, and the
 * switch between the summary and the chart.
 */
final class StatsMenuListener implements MenuItemListener {
    final BrowserActivity activity;
    final View view;

    StatsMenuListener(BrowserActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final boolean onItemSelected(int index) {
        // The range is cleared before the period is shown, so the view does not keep filtering by
        // an earlier custom range.
        if (index == 0) {
            BrowserActivity.clearRange(activity);
            activity.showMonth();
        } else if (index == 1) {
            BrowserActivity.clearRange(activity);
            activity.showYear();
        } else if (index == 2) {
            BrowserActivity.clearRange(activity);
            activity.showWeek();
        } else if (index == 3) {
            BrowserActivity.clearRange(activity);
            // With the range just cleared, showCustomRange shows everything.
            BrowserActivity.showCustomRange(activity);
        } else if (index == 4) {
            // Unlike the other entries, this keeps the current range; it only starts the request
            // for a new one.
            BrowserActivity.requestCustomRange(activity);
        } else if (index == 5) {
            // Exactly one of chartView and statsText is visible afterwards; INVISIBLE keeps the
            // hidden view's space in the layout.
            boolean chart = activity.chartView.getVisibility() == View.VISIBLE;
            activity.chartView.setVisibility(chart ? View.INVISIBLE : View.VISIBLE);
            activity.statsText.setVisibility(chart ? View.VISIBLE : View.INVISIBLE);
        }
        return true;
    }

    @Override
    public final void onDismiss() {
        view.setSelected(false);
    }
}
