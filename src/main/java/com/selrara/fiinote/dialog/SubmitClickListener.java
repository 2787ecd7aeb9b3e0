/*
 * Register button handler that calls submit directly, so the dialog stays open when validation
 * fails.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class SubmitClickListener implements android.view.View.OnClickListener {
	final RegisterDialog owner;

	SubmitClickListener(RegisterDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		owner.submit();
	}
}
