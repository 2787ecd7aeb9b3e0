/*
 * On a click, selects a checkbox span against the anchor view. On success it posts PostRunnable so
 * the scroll runs after the current event; otherwise it calls showAt(0) on the popup controller.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.text.CheckBoxSpan;

final class SpanClickListener implements View.OnClickListener {

	final FiiNote note;

	final CheckBoxSpan span;

	final View anchor;

	SpanClickListener(FiiNote note, CheckBoxSpan span, View anchor) {
		this.note = note;
		this.span = span;
		this.anchor = anchor;
	}

	@Override
	public final void onClick(View v) {
		if (span.selectSpan(anchor)) {
			v.post(new PostRunnable(this));
		} else {
			note.popupController.showAt(0);
		}
	}
}
