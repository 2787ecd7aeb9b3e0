package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class OpenWebsiteListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	OpenWebsiteListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	@Override
	public final void onClick(View v)
	{
		View r = this.activity.dataCache.showPanel(R.layout.linux2, false, true, this.activity.dataCache.scrollListener);
		// The URL is built at click time, so a new serverHost value takes effect on the next tap.
		new LinkPanel(this.activity, r, "https://" + AppSettings.serverHost, null, null, false, 0, 0);
	}
}
