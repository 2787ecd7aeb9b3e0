package com.selrara.fiinote.browser;

import android.view.View;

/**
 * Shows the statistics of the range of dates just picked.
 */
final class RangeCallback implements View.OnClickListener {
    final BrowserActivity activity;

    RangeCallback(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BrowserActivity.showCustomRange(activity);
    }
}
