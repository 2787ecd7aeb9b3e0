/*
 * Flips cbAutoSave, the checkbox stored as firstOption, on each tap. CheckedTextView does not
 * toggle itself, and the value is saved only when OK is pressed.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckedTextView;

final class ToggleCheckOnClickListener implements View.OnClickListener {

	private final EditorOptionsDialog owner;
	private final CheckedTextView cbAutoSave;

	ToggleCheckOnClickListener(EditorOptionsDialog editorOptionsDialog,
			CheckedTextView cbAutoSave) {
		owner = editorOptionsDialog;
		this.cbAutoSave = cbAutoSave;
	}

	@Override
	public final void onClick(View v) {
		cbAutoSave.setChecked(!cbAutoSave.isChecked());
	}
}
