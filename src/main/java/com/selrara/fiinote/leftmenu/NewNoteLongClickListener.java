/*
 * Callback that, on a view action, shows the account panel layout in the host activity and builds
 * a LeftMenuPanel3 with flags false and true, then returns false.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class NewNoteLongClickListener implements ViewCallback {
    NewNoteLongClickListener() {
    }

    @Override
    public final boolean onAction(View view, boolean clicked) {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        Activity act = (Activity)view.getContext();
        // Unlike the click listeners, this passes no handler to showPanel.
        if(act instanceof FiiNote) {
            ((FiiNote)act).dataCache.showPanel(R.layout.account_panel, false, true, null);
        }
        else if(act instanceof BrowserActivity) {
            ((BrowserActivity)act).scrollLayout.showPanel(R.layout.account_panel, false, true, null);
        }
        else if(act instanceof CalendarActivity) {
            ((CalendarActivity)act).pageView.showPanel(R.layout.account_panel, false, true, null);
        }

        new LeftMenuPanel3(act, false, true);
        return false;
    }
}
