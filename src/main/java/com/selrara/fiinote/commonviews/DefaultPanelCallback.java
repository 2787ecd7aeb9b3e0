package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * Close check of a panel: the ViewCallback that the panel hangs on its view's tag applies what the
 * panel holds as it closes; a panel without one may always close.
 */
final class DefaultPanelCallback implements ViewCallback {
	final ScrollFrameLayout layout;

	DefaultPanelCallback(ScrollFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final boolean onAction(View view, boolean force) {
		return !(view.getTag() instanceof ViewCallback) || ((ViewCallback) view.getTag()).onAction(view, force);
	}
}
