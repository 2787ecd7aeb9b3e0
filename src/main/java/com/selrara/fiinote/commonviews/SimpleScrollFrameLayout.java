/*
 * ScrollFrameLayout with no paging: canShowPrevious and canShowNext return false, so a released
 * swipe always snaps back, and the panel hooks do nothing.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleScrollFrameLayout extends ScrollFrameLayout {

	public SimpleScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(true);
	}

	@Override
	protected void onPanelSwitched() {
	}

	@Override
	protected boolean hasPanelContent() {
		return false;
	}

	@Override
	protected boolean canShowPrevious() {
		return false;
	}

	@Override
	protected boolean canShowNext() {
		return false;
	}
}
