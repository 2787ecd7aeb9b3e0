/*
 * Cancel listener for WebDialog that takes no action, so canceling only closes the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class WebDismissListener implements android.content.DialogInterface.OnCancelListener
{

    final WebDialog owner;

    WebDismissListener(WebDialog webDialog)
    {
        owner = webDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
    }
}
