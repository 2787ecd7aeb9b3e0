/*
 * Handles the fourth second-group item: it switches the host's panel to the btn_quick_action
 * layout with LeftMenuLauncher.addCallback, then builds a QuickActionBar on the activity.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class ItemFourClickListener implements android.view.View.OnClickListener {
	final SecondGroupItemBinder binder;
	
	ItemFourClickListener(final SecondGroupItemBinder itemBinder)
	{
		binder = itemBinder;
	}

	@Override
	public void onClick(View v) {
		// Each host keeps its panel container in a different field. An activity of any other type
		// gets no panel switch, but the QuickActionBar below is still built.
		if(binder.activity instanceof FiiNote){
			((FiiNote)binder.activity).dataCache.showPanel(R.layout.btn_quick_action, false, true, LeftMenuLauncher.addCallback);
		}else if(binder.activity instanceof BrowserActivity){
			((BrowserActivity)binder.activity).scrollLayout.showPanel(R.layout.btn_quick_action, false, true, LeftMenuLauncher.addCallback);
		}else if(binder.activity instanceof CalendarActivity){
			((CalendarActivity)binder.activity).pageView.showPanel(R.layout.btn_quick_action, false, true, LeftMenuLauncher.addCallback);
		}
		new QuickActionBar(binder.activity);
	}
}
