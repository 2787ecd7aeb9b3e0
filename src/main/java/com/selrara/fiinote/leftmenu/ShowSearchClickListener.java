/*
 * Click handler for the text-size cell of the action grid, which MenuItemAdapter binds only when
 * the fit percent is over 100. It asks the host activity's guide object to show the guide_text
 * string with true.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ShowSearchClickListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	ShowSearchClickListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		// CalendarActivity exposes that object as gestureHandler, and other activity types do
		// nothing.
		if(this.adapter.panel.activity instanceof FiiNote) {
			((FiiNote)this.adapter.panel.activity).guide.showText(R.string.guide_text, true);
		} else if(this.adapter.panel.activity instanceof BrowserActivity) {
			((BrowserActivity)this.adapter.panel.activity).guide.showText(R.string.guide_text, true);
		} else if(this.adapter.panel.activity instanceof CalendarActivity) {
			((CalendarActivity)this.adapter.panel.activity).gestureHandler.showText(R.string.guide_text, true);
		}

	}
}
