package com.selrara.fiinote.browser;

import android.view.View;

/**
 * Forwards every click to the activity's showOptions.
 */
final class OptionsClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    OptionsClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.submitSearch();
    }
}
