/*
 * Search button handler; it keeps the activity it was built with and submits the search with no
 * delay.
 */
package com.selrara.fiinote.browser;

import android.view.View;

/**
 * Forwards every click to the activity's submitSearch.
 */
final class SearchGoClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    SearchGoClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.submitSearch();
    }
}
