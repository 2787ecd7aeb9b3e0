package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

final class ScrollTabClickListener implements View.OnClickListener {
	final MenuScrollView scrollView;

	ScrollTabClickListener(MenuScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void onClick(View view) {
		// The pinned setting is stored before the hint (bar request 2) is hidden.
		AppSettings.setPanelPinned(true);
		scrollView.activity.messageBar.hide(2);
	}
}
