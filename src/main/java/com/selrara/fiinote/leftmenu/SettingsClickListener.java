/*
 * Handles a tap on a left-menu entry by toggling the host activity's side panel and then opening
 * the login dialog with argument 0.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.dialog.LoginDialog;
import com.selrara.fiinote.editor.FiiNote;

final class SettingsClickListener implements View.OnClickListener {
    final LeftMenuPanel3 menu;
    final Activity act;

    SettingsClickListener(LeftMenuPanel3 menu, Activity act) {
        this.menu = menu;
        this.act = act;
    }

    @Override
    public final void onClick(View view) {
        // Only FiiNote, BrowserActivity and CalendarActivity get a panel toggle; for any other
        // activity the login dialog still opens.
        if(act instanceof FiiNote) {
            ((FiiNote)act).dataCache.togglePanel(true);
        }
        else if(act instanceof BrowserActivity) {
            ((BrowserActivity)act).scrollLayout.togglePanel(true);
        }
        else if(act instanceof CalendarActivity) {
            ((CalendarActivity)act).pageView.togglePanel(true);
        }

        LoginDialog.showDialog(act, 0);
    }
}
