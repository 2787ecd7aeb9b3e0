package com.selrara.fiinote.editor.topmenu;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Done on the keyboard takes the text as the title, like the OK button.
 */
final class InlineSearchEditorActionListener implements TextView.OnEditorActionListener {
	final InlineSearchBar bar;

	InlineSearchEditorActionListener(InlineSearchBar bar) {
		this.bar = bar;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			bar.hideAndCommit(true);
			return true;
		}
		return false;
	}
}
