/*
 * Opens the changelog page in a browser when its menu entry is clicked, using the activity held by
 * the first-group binder.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class ChangelogClickListener implements android.view.View.OnClickListener {
	final FirstGroupItemBinder binder;
	
	ChangelogClickListener(final FirstGroupItemBinder itemBinder)
	{
		binder = itemBinder;
	}
	@Override
	public void onClick(View v) {
		// The query carries the version code and a language-country tag; for example, language en
		// and country US give lang=en-US.
		FileUtils.openUrl(binder.activity,
				"https://" + AppSettings.serverHost + "/changelog.jsp?v=" + AppSettings.versionCode + "&lang=" + AppSettings.language + "-" + AppSettings.country);
	}
}
