package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

/**
 * A tap on the drawing hint marks it as seen and hides it (bar request 2).
 */
final class HintClickListener implements View.OnClickListener {
	final MenuScrollView scrollView;

	HintClickListener(MenuScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void onClick(View view) {
		AppSettings.getInstance((Context) null).hintShown = true;
		scrollView.activity.messageBar.hide(2);
	}
}
