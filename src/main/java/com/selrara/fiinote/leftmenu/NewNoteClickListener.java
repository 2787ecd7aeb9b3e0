/*
 * Handles a tap on a menu adapter entry by showing the category button layout in the host
 * activity, then building a LeftMenuPanel2 from the adapter panel's activity and fullMode flag.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class NewNoteClickListener implements View.OnClickListener {
    final MenuItemAdapter host;

    NewNoteClickListener(MenuItemAdapter adapter) {
        this.host = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The activity is read through host.panel at each tap; other activity types get no panel
        // shown, but LeftMenuPanel2 is still built.
        if(host.panel.activity instanceof FiiNote) {
            ((FiiNote)host.panel.activity).dataCache.showPanel(R.layout.btn_category, false, true, LeftMenuPanel3.firstHandler);
        }
        else if(host.panel.activity instanceof BrowserActivity) {
            ((BrowserActivity)host.panel.activity).scrollLayout.showPanel(R.layout.btn_category, false, true, LeftMenuPanel3.firstHandler);
        }
        else if(host.panel.activity instanceof CalendarActivity) {
            ((CalendarActivity)host.panel.activity).pageView.showPanel(R.layout.btn_category, false, true, LeftMenuPanel3.firstHandler);
        }

        new LeftMenuPanel2(host.panel.activity, host.panel.fullMode);
    }
}
