package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class TermsClickListener implements View.OnClickListener {

	final RegisterDialog owner;

	TermsClickListener(RegisterDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		// Opens the #/terms page over https on the host held in AppSettings.serverHost.
		FileUtils.openUrl(owner.activity, "https://" + AppSettings.serverHost + "/#/terms");
	}

}
