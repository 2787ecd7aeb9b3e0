/*
 * Binds the first group of left-menu items by position: item 0 resets settings, item 1 opens the
 * changelog and any later item shares a log report. Items 0 and 1 are enabled or disabled from the
 * current settings each time they are bound.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.ViewGroup;

import com.selrara.fiinote.commonviews.RectItemBinder;
import com.selrara.fiinote.commonviews.RectangleTextView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class FirstGroupItemBinder extends RectItemBinder {
	final LeftMenuPanel2 menu;
	final Activity activity;
	
	FirstGroupItemBinder(final LeftMenuPanel2 menu, final Activity activity){
		this.menu = menu;
		this.activity = activity;
	}
	
	@Override
	public void bindItem(RectangleTextView item, int position, ViewGroup.LayoutParams params) {
		if(position == 0){
			AppSettings settings = AppSettings.getInstance(activity);
			// Enabled only when something differs from the plain view: a non-zero view mode, or
			// any hidden bar, title, tab, scroll or status. With mode 0 and everything shown, the
			// item is disabled.
			FileUtils.setViewEnabled(item, settings.viewMode != 0 || !settings.showTopBar || !settings.showBottomBar || !settings.showTitle 
					|| !settings.showTabs || !settings.showScroll || !settings.showStatus);
			
			item.setOnClickListener(new ItemOneClickListener(this));
		}else if(position == 1){
			// Disabled when versionCode is 0 or lastSeenVersion is already ahead of it; for
			// example, lastSeenVersion 121 with versionCode 120 disables it.
			FileUtils.setViewEnabled(item, !(AppSettings.versionCode == 0 ||
					AppSettings.getInstance(activity).lastSeenVersion > AppSettings.versionCode));
			item.setOnClickListener(new ChangelogClickListener(this));
		}else{
			item.setOnClickListener(new LogcatClickListener(this));
		}
	}
}
