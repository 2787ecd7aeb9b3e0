/*
 * Runs WebDialog.hookButtons once the dialog is shown, when its buttons exist and can be given new
 * click handlers.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class WebShowListener implements android.content.DialogInterface.OnShowListener
{

    final WebDialog owner;

    WebShowListener(WebDialog webDialog)
    {
        owner = webDialog;
    }

	@Override
	public final void onShow(DialogInterface arg0) {
		owner.hookButtons();
	}
}
