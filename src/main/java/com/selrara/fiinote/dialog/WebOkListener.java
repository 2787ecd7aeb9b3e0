/*
 * Builder-level handler for the fit-content button. It does nothing, and WebConfirmListener takes
 * over clicks once hookButtons runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class WebOkListener implements android.content.DialogInterface.OnClickListener
{

    final WebDialog owner;

    WebOkListener(WebDialog webDialog)
    {
        owner = webDialog;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
