package com.selrara.fiinote.browser;

import android.view.View;

/**
 * Forwards every click to the activity's openSearchInput, which empties and focuses the search box.
 */
final class ClearSearchClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    ClearSearchClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openSearchInput();
    }
}
