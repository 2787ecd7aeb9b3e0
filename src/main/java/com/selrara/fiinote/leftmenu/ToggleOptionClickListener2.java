/*
 * Flips the owner's optionToggle and saves its new state through AppSettings.setOptionEnabled.
 * When the host is FiiNote, it also invalidates that activity's overlayView so it redraws with the
 * new setting.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ToggleOptionClickListener2 implements View.OnClickListener {
	final LeftMenuPanel2 owner;
	final Activity activity;

	ToggleOptionClickListener2(LeftMenuPanel2 owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.owner.optionToggle.setSelected(!this.owner.optionToggle.isSelected());
		AppSettings.setOptionEnabled(this.owner.optionToggle.isSelected());
		if (this.activity instanceof FiiNote) {
			((FiiNote) this.activity).overlayView.invalidate();
		}
	}
}
