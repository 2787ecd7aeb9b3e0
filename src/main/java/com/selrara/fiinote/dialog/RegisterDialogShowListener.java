package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class RegisterDialogShowListener implements DialogInterface.OnShowListener {

	final RegisterDialog owner;

	RegisterDialogShowListener(RegisterDialog dialog) {
		this.owner = dialog;
	}

	/**
	 * Binds the buttons here, when getButton can return them.
	 */
	@Override
	public final void onShow(DialogInterface dialog) {
		owner.bindButtons();
	}
}
