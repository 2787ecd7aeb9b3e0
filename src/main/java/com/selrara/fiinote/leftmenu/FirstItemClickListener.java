/*
 * Handles a tap on the first item bound by LeftMenuItemBinder: it shows the app settings panel
 * layout in the host activity, then builds a LeftMenuPanel5 for that activity.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class FirstItemClickListener implements View.OnClickListener {
    final LeftMenuItemBinder parent;

    FirstItemClickListener(LeftMenuItemBinder parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // All three host types get the same layout, flags and shared LeftMenuPanel3.firstHandler;
        // another activity gets no panel shown but still builds LeftMenuPanel5.
        if(parent.act instanceof FiiNote) {
            ((FiiNote)parent.act).dataCache.showPanel(R.layout.app_settings_panel, false, true, LeftMenuPanel3.firstHandler);
        }
        else if(parent.act instanceof BrowserActivity) {
            ((BrowserActivity)parent.act).scrollLayout.showPanel(R.layout.app_settings_panel, false, true, LeftMenuPanel3.firstHandler);
        }
        else if(parent.act instanceof CalendarActivity) {
            ((CalendarActivity)parent.act).pageView.showPanel(R.layout.app_settings_panel, false, true, LeftMenuPanel3.firstHandler);
        }

        new LeftMenuPanel5(parent.act);
    }
}
