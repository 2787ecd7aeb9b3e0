/*
 * Calls ZoomInputDialog.hookButtons when the dialog appears, the earliest point at which its OK
 * button exists.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ZoomShowListener implements android.content.DialogInterface.OnShowListener
{

    final ZoomInputDialog owner;

    ZoomShowListener(ZoomInputDialog zoomInputDialog)
    {
        owner = zoomInputDialog;
    }

	@Override
	public final void onShow(DialogInterface arg0) {
		owner.hookButtons();
	}
}
