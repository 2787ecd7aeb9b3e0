/*
 * Click listener that opens the editor's action panel through its data cache and builds an
 * ActionPanel on the returned anchor with the stored tag.
 */
package com.selrara.fiinote.preview;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.ActionPanel;

final class EditorOptionClickListener implements View.OnClickListener {

	final FiiNote editor;
	final String tag;

	EditorOptionClickListener(FiiNote editor, String tag) {
		this.editor = editor;
		this.tag = tag;
	}

	@Override
	public final void onClick(View v) {
		View anchor = editor.dataCache.showPanel(R.layout.action_panel, true, true, editor.dataCache.scrollListener);
		new ActionPanel(editor, anchor, 0, null, 0, 0, tag);
	}
}
