package com.selrara.fiinote.editor.gesture2;

import android.content.DialogInterface;

/**
 * Cancel button of the trial dialog: closes it and nothing else.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
	final ShowDialogClickListener owner;
	NegativeClickListener(final ShowDialogClickListener _owner) {
		owner = _owner;
	}
    @Override
    public final void onClick(final DialogInterface d, final int i) {
        d.dismiss();
    }
}
