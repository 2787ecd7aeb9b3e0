/*
 * Opens the server's forgot-password page through FileUtils.openUrl. The URL is built from the
 * current AppSettings.serverHost, which switchAccount sets from the premium-server flag.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class ForgotPasswordListener implements View.OnClickListener{
	final LoginDialog owner;
	ForgotPasswordListener(LoginDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View v){
		FileUtils.openUrl(owner.activity, "https://"+AppSettings.serverHost+"/index.jsp#/forgot");
	}
};
