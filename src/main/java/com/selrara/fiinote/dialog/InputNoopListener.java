/*
 * Placeholder for the zoom dialog's OK button. Once the dialog is shown, hookButtons replaces the
 * button's click handling with InputApplyListener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class InputNoopListener implements android.content.DialogInterface.OnClickListener
{

    final ZoomInputDialog owner;

    InputNoopListener(ZoomInputDialog zoomInputDialog)
    {
        owner = zoomInputDialog;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
