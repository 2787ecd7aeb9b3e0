/*
 * On a click, selects a checkbox span against the anchor view. On success it opens the editor's
 * badge controller; otherwise it calls showAt(0) on the popup controller.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.text.CheckBoxSpan;

final class ToggleClickListener implements View.OnClickListener {

	final FiiNote note;

	final CheckBoxSpan span;

	final View anchor;

	ToggleClickListener(FiiNote note, CheckBoxSpan span, View anchor) {
		this.note = note;
		this.span = span;
		this.anchor = anchor;
	}

	@Override
	public final void onClick(View v) {
		if (span.selectSpan(anchor)) {
			note.editor.badgeController.open();
		} else {
			note.popupController.showAt(0);
		}
	}
}
