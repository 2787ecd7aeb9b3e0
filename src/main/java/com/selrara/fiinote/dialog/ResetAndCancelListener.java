/*
 * Click listener that resets the stored upgrade prompt through AppSettings, then cancels the
 * dialog, firing its cancel listener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;

final class ResetAndCancelListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AppSettings.resetUpgradePrompt();
        dialog.cancel();
    }
}
