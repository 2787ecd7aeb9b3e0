package com.selrara.fiinote.editor.topmenu;

/**
 * Back key in the title editor: closes it without taking the text.
 */
final class InlineSearchBackKeyHandler implements BackKeyHandler {
	final InlineSearchBar bar;

	InlineSearchBackKeyHandler(InlineSearchBar bar) {
		this.bar = bar;
	}

	@Override
	public final boolean handleBackKey() {
		bar.hideAndCommit(false);
		return true;
	}
}
