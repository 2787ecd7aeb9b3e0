/*
 * A button click cancels the dialog, just as a back press would, firing its cancel listener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
	CancelClickListener2() {
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.cancel();
	}
}
