/*
 * Negative-button handler for the replace preview; it cancels the dialog, whose cancel listener
 * does nothing, so no replacement is applied.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ReplaceCancelListener implements android.content.DialogInterface.OnClickListener
{
    final ReplacePreviewDialog owner;
    ReplaceCancelListener(ReplacePreviewDialog o)
    {
        owner = o;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
