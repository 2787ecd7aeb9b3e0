/*
 * Handles the second-group item at position 4 or later: it switches the host's panel to the
 * btn_ime layout, then builds an InputMethodSettingsPanel on the activity.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class ItemFiveClickListener implements android.view.View.OnClickListener {
	final SecondGroupItemBinder binder;
	
	ItemFiveClickListener(final SecondGroupItemBinder itemBinder)
	{
		binder = itemBinder;
	}

	@Override
	public void onClick(View v) {
		// Each host keeps its panel container in a different field. An activity of any other type
		// gets no panel switch, yet the InputMethodSettingsPanel below is still built.
		if(binder.activity instanceof FiiNote){
			((FiiNote)binder.activity).dataCache.showPanel(R.layout.btn_ime, false, true, LeftMenuPanel2.menuClickListener);
		}else if(binder.activity instanceof BrowserActivity){
			((BrowserActivity)binder.activity).scrollLayout.showPanel(R.layout.btn_ime, false, true, LeftMenuPanel2.menuClickListener);
		}else if(binder.activity instanceof CalendarActivity){
			((CalendarActivity)binder.activity).pageView.showPanel(R.layout.btn_ime, false, true, LeftMenuPanel2.menuClickListener);
		}
		new InputMethodSettingsPanel(binder.activity);
	}
}
