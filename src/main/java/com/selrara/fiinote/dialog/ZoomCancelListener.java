/*
 * Cancel listener for ZoomInputDialog that does nothing. Hiding the keyboard is handled in the
 * cancel button handler.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ZoomCancelListener implements android.content.DialogInterface.OnCancelListener
{

    final ZoomInputDialog owner;

    ZoomCancelListener(ZoomInputDialog zoomInputDialog)
    {
        owner = zoomInputDialog;
    }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
	}
}
