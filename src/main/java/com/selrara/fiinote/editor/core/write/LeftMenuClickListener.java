/*
 * On click, shows the left_menu panel through the activity's data cache, then builds a LeftMenu on
 * that activity.
 */
package com.selrara.fiinote.editor.core.write;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.leftmenu.LeftMenu;

final class LeftMenuClickListener implements View.OnClickListener{
	final WriteController editor;
	
	LeftMenuClickListener(WriteController editor){
			this.editor = editor;
	}
	@Override
	public final void onClick(View view) {
		editor.activity.dataCache.showPanel(R.layout.left_menu, true, true, null);
		new LeftMenu(editor.activity);
	}
	
}
