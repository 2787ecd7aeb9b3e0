/*
 * Callback exposed as LeftMenuPanel3.firstHandler. It asks the host activity to show the account
 * panel layout, then builds a LeftMenuPanel3 over it in non-full mode.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;

final class ItemClickHandler implements ViewCallback {
	ItemClickHandler() {
	}

	@Override
	public final boolean onAction(View view, boolean state) {
		Activity activity = (Activity) view.getContext();
		if (activity instanceof FiiNote) {
			((FiiNote) activity).dataCache.showPanel(R.layout.account_panel, false, true, null);
		} else if (activity instanceof BrowserActivity) {
			((BrowserActivity) activity).scrollLayout.showPanel(R.layout.account_panel, false, true, null);
		} else if (activity instanceof CalendarActivity) {
			((CalendarActivity) activity).pageView.showPanel(R.layout.account_panel, false, true, null);
		}
		// The panel is built after the show request because its constructor looks up the account
		// views by id; the instance is not kept.
		new LeftMenuPanel3(activity, false);
		return false;
	}
}
