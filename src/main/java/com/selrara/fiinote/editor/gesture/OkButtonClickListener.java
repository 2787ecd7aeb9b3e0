package com.selrara.fiinote.editor.gesture;

import android.view.View;

/**
 * OK button of the shown edit dialog; confirm keeps the dialog open when the value is wrong.
 */
final class OkButtonClickListener implements View.OnClickListener {
	final GestureEditDialog owner;

	OkButtonClickListener(GestureEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.confirm();
	}
}
