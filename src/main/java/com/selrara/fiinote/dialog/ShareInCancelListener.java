/*
 * Cancel handler for the PDF export dialog. When the export was started from the share activity,
 * it closes that activity, since that activity has nothing else to show.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ShareInCancelListener implements android.content.DialogInterface.OnCancelListener
{
    final PdfExportDialog owner;
    ShareInCancelListener(PdfExportDialog o)
    {
        owner = o;
    }

    @Override
	public final void onCancel(DialogInterface dialog)
	{
		 if (owner.activity instanceof ShareIn)
			 owner.activity.finish();
	}
}
