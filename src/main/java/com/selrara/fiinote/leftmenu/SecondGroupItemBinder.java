/*
 * Binds the second group of left-menu items by position: share, view options, widget picker, quick
 * actions, and input-method settings for position 4 or later. Each handler keeps this binder to
 * reach the activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.ViewGroup;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.RectItemBinder;
import com.selrara.fiinote.commonviews.RectangleTextView;
import com.selrara.fiinote.util.FileUtils;

final class SecondGroupItemBinder extends RectItemBinder {
	final LeftMenuPanel2 menu;
	final Activity activity;
	/**
	 * Taken from LeftMenuPanel2's isFromTabHost; when true, item 1 gets a colored frame.
	 */
	final boolean showColor;
	
	SecondGroupItemBinder(final LeftMenuPanel2 menu, final Activity activity, boolean showColor){
		this.menu = menu;
		this.activity = activity;
		this.showColor = showColor;
	}
	
	@Override
	public void bindItem(RectangleTextView item, int position, ViewGroup.LayoutParams params) {
		if(position == 0){
			// In a BrowserActivity whose filterType is not -1, the first item is disabled and gets
			// no listener at all.
			if(activity instanceof BrowserActivity && ((BrowserActivity)activity).filterType != -1){
				FileUtils.setViewEnabled(item, false);
			}else{
				item.setOnClickListener(new ItemOneShareListener(this));
			}
		}else if(position == 1){
			if(showColor){
				item.setFrameColor(-13388830);
			}
			item.setOnClickListener(new ItemTwoClickListener(this));
		}else if(position == 2){
			item.setOnClickListener(new ItemThreeClickListener(this));
		}else if(position == 3){
			item.setOnClickListener(new ItemFourClickListener(this));
		}else{
			// Any position past 3 lands here; LeftMenuPanel2 gives the group a fifth label only
			// when the accessibility service is enabled.
			item.setOnClickListener(new ItemFiveClickListener(this));
		}
	}
}
