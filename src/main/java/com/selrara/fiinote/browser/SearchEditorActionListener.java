/*
 * Runs the search right away from the keyboard: an editor action id of 3, or an Enter key event,
 * cancels any pending delayed search (handler message 6) and submits the search at once.
 */
package com.selrara.fiinote.browser;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The search key of the keyboard runs the search at once.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final BrowserActivity activity;

    SearchEditorActionListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The event can be null for soft-keyboard actions, so it is checked before its key code is
        // read.
        if (actionId == 3 || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Cancels the timer that SearchTextWatcher set, so the same text is not searched a
            // second time half a second later.
            activity.handler.removeMessages(6);
            activity.submitSearch();
            return true;
        }
        // Other actions are left to the text view's default handling.
        return false;
    }
}
