/*
 * Handles a tap on a left-menu entry by toggling the host activity's side panel and then opening
 * an option-check dialog on that activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.dialog.OptionCheckDialog;
import com.selrara.fiinote.editor.FiiNote;

final class FeedbackClickListener implements View.OnClickListener {
    final LeftMenuPanel3 menu;
    final Activity act;

    FeedbackClickListener(LeftMenuPanel3 menu, Activity act) {
        this.menu = menu;
        this.act = act;
    }

    @Override
    public final void onClick(View view) {
        // FiiNote, BrowserActivity and CalendarActivity each hold their panel in a different
        // field; for any other activity the dialog still opens, without a toggle.
        if(act instanceof FiiNote) {
            ((FiiNote)act).dataCache.togglePanel(true);
        }
        else if(act instanceof BrowserActivity) {
            ((BrowserActivity)act).scrollLayout.togglePanel(true);
        }
        else if(act instanceof CalendarActivity) {
            ((CalendarActivity)act).pageView.togglePanel(true);
        }

        new OptionCheckDialog(act).show();
    }
}
