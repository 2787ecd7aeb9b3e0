package com.selrara.fiinote.browser;

import android.view.View;

/**
 * The floating panel of a note folder or of the statistics: makes a new note there.
 */
final class SortListener implements View.OnClickListener {
    final BrowserActivity activity;

    SortListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.createNote();
    }
}
