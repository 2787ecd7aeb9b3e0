/*
 * Handles the launcher's add button. It swaps the shown panel for the left-menu dialog layout with
 * LeftMenuLauncher.addCallback attached, then creates a QuickActionBar for it. The callback
 * attached here is what later rebuilds the launcher through AddItemCallback.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class AddItemClickListener implements View.OnClickListener {
	
	final LeftMenuLauncher launcher;
	
	AddItemClickListener( LeftMenuLauncher launcher ) {
		this.launcher = launcher;
	}
	
	@Override
	public final void onClick( View view ) {
		// Hosts other than FiiNote, BrowserActivity and CalendarActivity get no panel, but the
		// QuickActionBar is still created.
		Activity context = (Activity)view.getContext();
		if( context instanceof FiiNote ) {
			((FiiNote)context).dataCache.showPanel(R.layout.dialog_left_menu,false,true, LeftMenuLauncher.addCallback);
		}
		else {
			if( context instanceof BrowserActivity ) {
				((BrowserActivity) context).scrollLayout.showPanel(R.layout.dialog_left_menu,false,true, LeftMenuLauncher.addCallback);
			}
			else {
				if( context instanceof CalendarActivity ) {
					((CalendarActivity)context).pageView.showPanel(R.layout.dialog_left_menu,false,true, LeftMenuLauncher.addCallback);
				}
			}
		}
        // It is created only after the panel swap, the same show-then-build order that
        // LeftMenuLauncher.launch uses.
        new QuickActionBar(context);
	}
}
