/*
 * Hides the message bar. Only when a note is open, it shows the editor settings panel through
 * dataCache with LeftMenuPanel3.firstHandler and builds a LeftMenuPanel4 for the host.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.leftmenu.LeftMenuPanel4;
import com.selrara.fiinote.storage.AppSettings;

final class MenuButtonListener implements View.OnClickListener {
	final Editor editor;

	MenuButtonListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View view) {
		((FiiNote) this.editor.activity).messageBar.hide(0);
		// The bar hides even without a note, but the panel needs one.
		if (AppSettings.currentNote == null) return;
		((FiiNote) this.editor.activity).dataCache.showPanel(R.layout.editor_settings_panel, true, true, LeftMenuPanel3.firstHandler);
		new LeftMenuPanel4((FiiNote) this.editor.activity);
	}
}
