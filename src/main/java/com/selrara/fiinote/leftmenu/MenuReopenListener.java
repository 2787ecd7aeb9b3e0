/*
 * Callback shared as LeftMenuPanel2.menuClickListener: on action it switches the host activity's
 * panel to the btn_category layout and rebuilds the left menu on it.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class MenuReopenListener implements ViewCallback {

	@Override
	public boolean onAction(View view, boolean toggled) {
		// The view's context must be an Activity, or the cast throws.
		Activity act = (Activity)view.getContext();
		
		if(act instanceof FiiNote){
			((FiiNote)act).dataCache.showPanel(R.layout.btn_category, false, true, LeftMenuPanel2.menuClickListener);
		}else if(act instanceof BrowserActivity){
			((BrowserActivity)act).scrollLayout.showPanel(R.layout.btn_category, false, true, LeftMenuPanel2.menuClickListener);
		}else if(act instanceof CalendarActivity){
			((CalendarActivity)act).pageView.showPanel(R.layout.btn_category, false, true, LeftMenuPanel2.menuClickListener);
		}
		
		// Built with isFromTabHost false, so the rebuilt second group gets no colored frame.
		new LeftMenuPanel2(act, false);
		return false;
	}

}
