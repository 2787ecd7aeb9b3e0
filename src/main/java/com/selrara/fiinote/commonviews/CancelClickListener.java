package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * The lock screen's cancel button does what back does.
 */
final class CancelClickListener implements View.OnClickListener {
	final LockScreenController controller;

	CancelClickListener(LockScreenController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View view) {
		controller.onBackPressed();
	}
}
