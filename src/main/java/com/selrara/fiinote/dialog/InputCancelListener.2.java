package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/**
 * No action on cancel; the zoom stays unchanged.
 */
final class InputCancelListener implements android.content.DialogInterface.OnCancelListener
{

    final ZoomInputDialog owner;

    InputCancelListener(ZoomInputDialog zoomInputDialog)
    {
        owner = zoomInputDialog;
    }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
	}
}
