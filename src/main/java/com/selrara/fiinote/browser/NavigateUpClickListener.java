package com.selrara.fiinote.browser;

import android.view.View;

/**
 * Forwards every click to the activity's navigateUp.
 */
final class NavigateUpClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    NavigateUpClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openSearchInput();
    }
}
