/*
 * Reports the changelog page's load progress in the owning dialog's status line. It shows a
 * percentage while loading and restores the standby message once loading completes.
 */
package com.selrara.fiinote.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selrara.fiinote.R;

final class ChangelogChromeClient extends WebChromeClient {
	final ChangelogDialog owner;

	ChangelogChromeClient(ChangelogDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// For example, progress 42 shows "42% ..."; at 100 the next line replaces it.
		owner.messageView.setText(progress + "% ...");
		if (progress == 100) {
			owner.messageView.setText(R.string.message_standby);
		}
	}
}
