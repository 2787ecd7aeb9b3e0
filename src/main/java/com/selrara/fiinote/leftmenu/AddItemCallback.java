/*
 * Puts the launcher panel back on whichever host activity owns the view, then builds a new
 * LeftMenuLauncher to fill it. It is the shared callback that LeftMenuLauncher hands to panels
 * opened from the launcher and its add button.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;

final class AddItemCallback implements ViewCallback {
	
	@Override
	public final boolean onAction(View view,boolean flag) {
		// The cast requires the view to belong to an Activity. Hosts other than the three checked
		// get no panel change, but a LeftMenuLauncher is still built for them.
		Activity context = (Activity)view.getContext();
		if( context instanceof FiiNote ) {
			((FiiNote)context).dataCache.showPanel(R.layout.launcher_panel,false,true,null);
		}
		else {
			if( context instanceof BrowserActivity ) {
				((BrowserActivity) context).scrollLayout.showPanel(R.layout.launcher_panel,false,true,null);
			}
			else {
				if( context instanceof CalendarActivity ) {
					((CalendarActivity)context).pageView.showPanel(R.layout.launcher_panel,false,true,null);
				}
			}
		}
		// This must come after showPanel, because the constructor looks up the launcher's views by
		// id in the activity.
		new LeftMenuLauncher(context);
		return false;
	}
}
