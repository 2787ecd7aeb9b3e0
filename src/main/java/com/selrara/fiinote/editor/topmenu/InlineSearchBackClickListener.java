package com.selrara.fiinote.editor.topmenu;

import android.view.View;

/**
 * Back arrow of the title editor: closes it without taking the text.
 */
final class InlineSearchBackClickListener implements View.OnClickListener {
	final InlineSearchBar bar;

	InlineSearchBackClickListener(InlineSearchBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onClick(View v) {
		bar.hideAndCommit(false);
	}
}
