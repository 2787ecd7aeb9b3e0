/*
 * Negative-button handler for the export dialog; it cancels the dialog, which triggers that
 * dialog's cancel listener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class PdfCancelListener implements android.content.DialogInterface.OnClickListener
{
    final PdfExportDialog owner;
    PdfCancelListener(PdfExportDialog o)
    {
        owner = o;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
