package com.selrara.fiinote.editor.core;

import android.view.View;
import android.widget.PopupWindow;

import com.selrara.fiinote.wxapi.ExtendedInputHost;

/**
 * The eraser size popup of the keyboard toolbar: small (5), large (40) or middle (20).
 */
final class EraserSizeClickListener implements View.OnClickListener {
	final SelectionToolbar toolbar;
	final PopupWindow window;

	EraserSizeClickListener(SelectionToolbar toolbar, PopupWindow window) {
		this.toolbar = toolbar;
		this.window = window;
	}

	@Override
	public final void onClick(View v) {
		int size = v.getId() == 2131165350 ? 5 : v.getId() == 2131165347 ? 40 : 20;
		((ExtendedInputHost) toolbar.host).setPanelHeight(size);
		window.dismiss();
		toolbar.host.getEditor().invalidate();
	}
}
