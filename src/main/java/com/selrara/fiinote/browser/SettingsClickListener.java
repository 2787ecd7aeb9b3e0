package com.selrara.fiinote.browser;

import android.view.View;

/**
 * The settings button of the pick bar opens the menu panel.
 */
final class SettingsClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    SettingsClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleLeftMenu();
    }
}
