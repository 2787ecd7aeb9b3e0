package com.selrara.fiinote.leftmenu;

import android.graphics.drawable.Drawable;

/**
 * One button of the quick-launch row: an action type (as in LeftMenuLauncher.iconForType), or for
 * type 0 an app given by package and activity class. Only type and names are saved.
 */
final class LaunchItem {
	int type;
	String packageName;
	String className;
	Drawable icon;

	LaunchItem() {
	}

	LaunchItem(int type, String packageName, String className, Drawable icon) {
		this.type = type;
		this.packageName = packageName;
		this.className = className;
		this.icon = icon;
	}
}
