package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class ResetTabClickListener implements View.OnClickListener {
	final MenuScrollView scrollView;

	ResetTabClickListener(MenuScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void onClick(View view) {
		// The selection is restored only after panel 0 is shown.
		scrollView.activity.sidePanel.show(0);
		scrollView.restoreSelection(true);
	}
}
