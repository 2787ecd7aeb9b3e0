/*
 * Close handler: hides the soft keyboard from the search field before the activity's back handling
 * runs, so the keyboard does not stay open.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class CloseClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    CloseClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FileUtils.hideSoftInput(activity.searchEdit);
        activity.onBackPressed();
    }
}
