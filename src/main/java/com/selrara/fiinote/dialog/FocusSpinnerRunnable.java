/*
 * Posted to the region spinner so that focus and the error icon are applied after the spinner has
 * been laid out again.
 */
package com.selrara.fiinote.dialog;

import android.widget.TextView;

final class FocusSpinnerRunnable implements Runnable {
	final RegisterDialog owner;

	FocusSpinnerRunnable(RegisterDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void run() {
		owner.regionSpinner.setFocusable(true);
		owner.regionSpinner.setFocusableInTouchMode(true);
		owner.regionSpinner.requestFocus();
		// If there is no selected view or text1 child, the exception is swallowed and only focus
		// moves.
		try {
			TextView et = (TextView) owner.regionSpinner.getSelectedView().findViewById(android.R.id.text1);
			et.setError("");// 错误提示符
		} catch (Exception e) {
		}

	}
}
