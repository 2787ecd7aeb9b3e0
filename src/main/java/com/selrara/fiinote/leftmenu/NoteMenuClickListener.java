/*
 * Opens the editor settings panel with LeftMenuPanel3.firstHandler as its handler, then constructs
 * a LeftMenuPanel4 on the editor, in that order.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class NoteMenuClickListener implements View.OnClickListener{

	final LeftMenuToggles owner;
	final FiiNote editor;
	
	
	NoteMenuClickListener(LeftMenuToggles o,FiiNote e) {
		owner=o;
		editor=e;
	}

	
	@Override
	public final void onClick(View v)
	{
		editor.dataCache.showPanel(R.layout.editor_settings_panel,false,true,LeftMenuPanel3.firstHandler);
		new LeftMenuPanel4(editor);
	}

}
