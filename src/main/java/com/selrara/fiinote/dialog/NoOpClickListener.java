/*
 * Dialog button click handler with an empty body, so a click runs only the dialog's own handling.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener{
	final ChainsDialog owner;
	NoOpClickListener(ChainsDialog owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton){
	}
};
