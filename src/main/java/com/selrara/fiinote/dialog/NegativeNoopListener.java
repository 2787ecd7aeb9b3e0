package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

/**
 * Gives the Cancel button a handler. The button still dismisses the dialog.
 */
final class NegativeNoopListener implements DialogInterface.OnClickListener
{
	final StartupOptionsDialog	owner;

	NegativeNoopListener(StartupOptionsDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do: each toggle applies its change immediately.
	}
}
