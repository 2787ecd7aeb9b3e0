/*
 * Dialog button handler that creates a registration dialog on its owner's host context, which must
 * be an Activity for the cast, and shows it through show4.
 */
package com.selrara.fiinote.editor.gesture2;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.RegisterDialog;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	final ShowDialogClickListener owner;
	PositiveClickListener(final ShowDialogClickListener _owner) {
		owner = _owner;
	}
    @Override
    public final void onClick(final DialogInterface d, final int i) {
        new RegisterDialog((Activity) owner.host.getContext(), 0).show4();
    }
}
