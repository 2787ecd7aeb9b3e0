/*
 * Click handler for a ViewOptionsDialog button that does nothing itself. The dialog still closes
 * through the framework's default button handling.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class SettingsNoopListener implements android.content.DialogInterface.OnClickListener
{

    final ViewOptionsDialog owner;

    SettingsNoopListener(ViewOptionsDialog viewOptionsDialog)
    {
        owner = viewOptionsDialog;
    }

    @Override
	public final void onClick(DialogInterface dialog, int i)
    {
    }
}
