package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * Close check of a plain panel: it may always close.
 */
final class DefaultPanelCallback implements ViewCallback {
	final ScrollFrameLayout layout;

	DefaultPanelCallback(ScrollFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final boolean onAction(View view, boolean force) {
		return true;
	}
}
