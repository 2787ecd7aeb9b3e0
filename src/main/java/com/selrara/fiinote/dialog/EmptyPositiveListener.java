/*
 * OK-button handler for the mode dialog that does nothing, because each choice is already saved as
 * the user makes it.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class EmptyPositiveListener implements DialogInterface.OnClickListener {

	final ModeSelectDialog owner;

	EmptyPositiveListener(ModeSelectDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
