package com.selrara.fiinote.browser;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches again half a second after the typing stops (message 6 of the handler); text that the
 * activity sets itself is ignored.
 */
final class SearchTextWatcher implements TextWatcher {
    final BrowserActivity activity;

    SearchTextWatcher(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.clearButton.setVisibility(s.length() > 0 ? 0 : 4);
        if (!activity.ignoreTextChange) {
            activity.handler.removeMessages(6);
            activity.handler.sendEmptyMessageDelayed(6, 500L);
        }
    }
}
