package com.selrara.fiinote.editor.topmenu;

import android.view.View;

/**
 * OK button of the title editor: the text becomes the title.
 */
final class InlineSearchOkClickListener implements View.OnClickListener {
	final InlineSearchBar bar;

	InlineSearchOkClickListener(InlineSearchBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onClick(View v) {
		bar.hideAndCommit(true);
	}
}
