/*
 * Reloads the current page in WebDialog's web view when the reload button in the title bar is
 * clicked.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class WebReloadListener implements android.view.View.OnClickListener
{

    final WebDialog owner;

    WebReloadListener(WebDialog webDialog)
    {
        owner = webDialog;
    }

   	@Override
	public final void onClick(View view0) {
		owner.webView.reload();
	}
}
