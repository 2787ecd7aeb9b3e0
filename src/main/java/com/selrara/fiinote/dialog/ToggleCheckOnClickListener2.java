/*
 * Flips the wrap checkbox in the editor options dialog on each tap; the new state is written to
 * AppSettings only when OK is pressed.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckedTextView;

final class ToggleCheckOnClickListener2 implements View.OnClickListener {

	private final EditorOptionsDialog owner;
	private final CheckedTextView cbWrap;

	ToggleCheckOnClickListener2(EditorOptionsDialog editorOptionsDialog,
			CheckedTextView cbWrap) {
		owner = editorOptionsDialog;
		this.cbWrap = cbWrap;
	}

	@Override
	public final void onClick(View v) {
		cbWrap.setChecked(!cbWrap.isChecked());
	}
}
