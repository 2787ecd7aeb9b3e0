/*
 * Header button handler for the changelog dialog; it reloads the WebView, which then reports
 * progress again through ChangelogChromeClient.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.webkit.WebView;

final class ReloadClickListener implements View.OnClickListener {
	final ChangelogDialog owner;
	final WebView webView;

	ReloadClickListener(ChangelogDialog owner, WebView webView) {
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public final void onClick(View v) {
		webView.reload();
	}
}
