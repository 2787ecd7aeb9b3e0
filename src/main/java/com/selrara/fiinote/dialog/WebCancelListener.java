/*
 * Negative button of WebDialog. It cancels the dialog, which also triggers the cancel listener set
 * on it.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class WebCancelListener implements android.content.DialogInterface.OnClickListener
{

    final WebDialog owner;

    WebCancelListener(WebDialog webDialog)
    {
        owner = webDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }
}
