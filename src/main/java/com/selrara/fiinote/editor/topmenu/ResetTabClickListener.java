package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class ResetTabClickListener implements View.OnClickListener {
	final MenuScrollView scrollView;

	ResetTabClickListener(MenuScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void onClick(View view) {
		// The selection is restored only after bar request 0 is hidden.
		scrollView.activity.messageBar.hide(0);
		scrollView.restoreSelection(true);
	}
}
