/*
 * Flips check2, the checkbox stored as autoSave, on each tap; the new state is written to
 * AppSettings only when OK is pressed.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckedTextView;

final class ToggleCheckOnClickListener3 implements View.OnClickListener {

	private final EditorOptionsDialog owner;
	private final CheckedTextView check2;

	ToggleCheckOnClickListener3(EditorOptionsDialog editorOptionsDialog,
			CheckedTextView check2) {
		owner = editorOptionsDialog;
		this.check2 = check2;
	}

	@Override
	public final void onClick(View v) {
			check2.setChecked(!check2.isChecked());
	}
}
