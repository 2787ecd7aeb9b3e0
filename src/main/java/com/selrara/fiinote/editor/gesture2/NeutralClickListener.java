/*
 * Dialog button handler that opens the login dialog, with 0 as its second argument, on its owner's
 * host context, which must be an Activity for the cast.
 */
package com.selrara.fiinote.editor.gesture2;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.LoginDialog;

final class NeutralClickListener implements DialogInterface.OnClickListener {
	final ShowDialogClickListener owner;
	NeutralClickListener(final ShowDialogClickListener _owner) {
		owner = _owner;
	}
    @Override
    public final void onClick(final DialogInterface d, final int i) {
        LoginDialog.showDialog((Activity) owner.host.getContext(), 0);
    }
}
