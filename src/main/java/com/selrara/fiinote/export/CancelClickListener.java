/*
 * Negative-button handler for the export options dialog; calling cancel() also fires the dialog's
 * cancel listener.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
	final PdfExportDialog owner;

	CancelClickListener(final PdfExportDialog owner)
	{
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
