package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.FiiKeyboard;

/**
 * The background colour menu of the floating note: the colours from offset on set the note's
 * background. Without a keyboard the two entries before them send the note or open the settings,
 * and the entry after them sends it as a PNG image.
 */
final class BackgroundColorListener implements MenuItemListener {
	final SelectionToolbar toolbar;
	final int offset;
	final int[] colors;

	BackgroundColorListener(SelectionToolbar toolbar, int offset, int[] colors) {
		this.toolbar = toolbar;
		this.offset = offset;
		this.colors = colors;
	}

	@Override
	public final boolean onItemSelected(int index) {
		ExtendedInputHost host = (ExtendedInputHost) toolbar.host;
		int color = index - offset;
		if (color >= 0 && color < colors.length) {
			host.setBackgroundColor(colors[color]);
			host.getEditor().invalidate();
		} else if (index == 1 && !(host instanceof FiiKeyboard)) {
			host.showSettings();
		} else {
			host.sendNote();
		}
		return true;
	}

	@Override
	public final void onDismiss() {
	}
}
