/*
 * Cancel-button handler for the conversion progress dialog; it raises the shared cancelled flag
 * and disables the button so it cannot be pressed again.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class PdfExportShowListener implements DialogInterface.OnClickListener
{
	final PdfExportDialog owner;
	PdfExportShowListener(PdfExportDialog o)
	{
		owner = o;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		owner.cancelled = true;
		// The progress dialog stays open; the task stops at the next page check and its result
		// handler sees the flag.
		owner.progress.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		
	}
}
