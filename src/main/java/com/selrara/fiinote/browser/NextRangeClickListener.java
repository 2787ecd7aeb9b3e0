package com.selrara.fiinote.browser;

import android.view.View;

/**
 * The date of the period shown: shows the period after it.
 */
final class NextRangeClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    NextRangeClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BrowserActivity.showNextRange(activity);
    }
}
