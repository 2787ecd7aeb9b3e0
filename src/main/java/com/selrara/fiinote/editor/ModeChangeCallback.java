/*
 * Menu callback for picking the input mode: selecting titleRes 0 passes true to applyInputMode for
 * the stored view, and any other item passes false.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;

final class ModeChangeCallback implements MenuItemListener {
	final FiiNote note;
	final View view;
	ModeChangeCallback(FiiNote fiiNote, View view) {
		note = fiiNote;
		this.view = view;
	}
	@Override
	public final void onDismiss() {
	}
	@Override
	public final boolean onItemSelected(int titleRes) {
		note.applyInputMode(view, titleRes == 0); return true;
	}
}
