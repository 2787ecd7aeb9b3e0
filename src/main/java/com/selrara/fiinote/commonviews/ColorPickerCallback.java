package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * Close check of the color picker panel: closing hands the picker to onPanelSwitched, which
 * applies it, and is always allowed.
 */
final class ColorPickerCallback implements ViewCallback {
	final ScrollFrameLayout layout;

	ColorPickerCallback(ScrollFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final boolean onAction(View view, boolean force) {
		layout.onPanelSwitched();
		return true;
	}
}
