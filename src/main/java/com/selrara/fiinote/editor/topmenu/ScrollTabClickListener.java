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
		// The pinned setting is stored before panel 2 is shown.
		AppSettings.setPanelPinned(true);
		scrollView.activity.sidePanel.show(2);
	}
}
