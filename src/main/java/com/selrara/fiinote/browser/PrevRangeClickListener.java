package com.selrara.fiinote.browser;

import android.view.View;

/**
 * The date of the period before the one shown: shows that period.
 */
final class PrevRangeClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    PrevRangeClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BrowserActivity.showPreviousRange(activity);
    }
}
