/*
 * Click handler that hides the top menu and then the side menu, passing true to the side menu's
 * hide.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class RefreshBaseClickListener implements View.OnClickListener {
	final FiiNoteBase base;

	RefreshBaseClickListener(FiiNoteBase fiiNoteBase) {
		base = fiiNoteBase;
	}

	@Override
	public final void onClick(View v) {
		base.topMenu.hide(); base.sideMenu.hide(true);
	}

}
