/*
 * Handles the third second-group item: it switches the host's panel to the btn_show_status_bar
 * layout, then builds a WidgetPickerPanel on the activity.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class ItemThreeClickListener implements android.view.View.OnClickListener {
	final SecondGroupItemBinder binder;
	
	ItemThreeClickListener(final SecondGroupItemBinder itemBinder)
	{
		binder = itemBinder;
	}

	@Override
	public void onClick(View v) {
		// Each host keeps its panel container in a different field. An activity of any other type
		// gets no panel switch, yet the WidgetPickerPanel below is still built.
		if(binder.activity instanceof FiiNote){
			((FiiNote)binder.activity).dataCache.showPanel(R.layout.btn_show_status_bar, false, true, LeftMenuPanel2.menuClickListener);
		}else if(binder.activity instanceof BrowserActivity){
			((BrowserActivity)binder.activity).scrollLayout.showPanel(R.layout.btn_show_status_bar, false, true, LeftMenuPanel2.menuClickListener);
		}else if(binder.activity instanceof CalendarActivity){
			((CalendarActivity)binder.activity).pageView.showPanel(R.layout.btn_show_status_bar, false, true, LeftMenuPanel2.menuClickListener);
		}
		new WidgetPickerPanel(binder.activity);
	}
}
