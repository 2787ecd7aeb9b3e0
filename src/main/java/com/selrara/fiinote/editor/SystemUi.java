package com.selrara.fiinote.editor;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

/**
 * The system bars of the editor window. A pen stroke that starts while the navigation bar is
 * hidden (flag 2) marks it pending, since the touch brings the bar back; restore hides it again
 * once the stroke is released.
 */
public final class SystemUi {
	private final FiiNote note;

	public SystemUi(FiiNote note) {
		this.note = note;
	}

	public final boolean isFlagSet(int flag) {
		return (note.getWindow().getDecorView().getSystemUiVisibility() & flag) != 0;
	}

	public final void restore() {
		if (!AppSettings.getInstance((Context) null).navigationPending)
			return;
		AppSettings.setNavigationPending(false);
		View decor = note.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
