/*
 * When the top menu's attached data is a FiiSpannableStringBuilder, passes it to the overlay's
 * copyNoteText with a true flag. The menu is dismissed whether or not the data matched.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;

final class EditorClearClickListener implements View.OnClickListener {
	final Editor editor;

	EditorClearClickListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View view) {
		if (this.editor.host.getTopMenu().data instanceof FiiSpannableStringBuilder) {
			final FiiSpannableStringBuilder cmd = (FiiSpannableStringBuilder) this.editor.host.getTopMenu().data;
			this.editor.host.getOverlay().copyNoteText(null, cmd, true);
		}
		this.editor.host.getTopMenu().dismiss();
	}
}
