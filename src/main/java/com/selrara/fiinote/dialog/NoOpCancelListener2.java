/*
 * Cancel callback for the replace preview dialog whose body is empty, so cancelling leaves the
 * note text and undo history unchanged.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoOpCancelListener2 implements android.content.DialogInterface.OnCancelListener
{
    final ReplacePreviewDialog owner;
    NoOpCancelListener2(ReplacePreviewDialog o)
    {
        owner = o;
    }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
			
	}
	
}
