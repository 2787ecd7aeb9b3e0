/*
 * Click handler that inverts the checked state of a CheckedTextView on every click.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckedTextView;

final class CheckToggleListener implements View.OnClickListener {

	private final ChainsDialog owner;

	private final CheckedTextView checkBox;

	CheckToggleListener(ChainsDialog owner, CheckedTextView checkBox) {
		this.owner = owner;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View v) {
		checkBox.setChecked(!checkBox.isChecked());
	}
}
