package com.selrara.fiinote.editor;

/**
 * The text search in the shown note, which selects each match it finds (FiiNote.search). reset
 * lets go of the match; finish ends the search, keeping the match selected or not, and hides the
 * keyboard when asked.
 */
public final class SearchController {
	private final FiiNote note;

	public SearchController(FiiNote note) {
		this.note = note;
	}

	public final void reset() {
		int end = note.editor.getSelectionEnd();
		if (end >= 0 && note.editor.getSelectionStart() != end)
			note.editor.setSelection(end);
	}

	public final void finish(boolean keepMatch, boolean hideKeyboard) {
		if (!keepMatch)
			reset();
		if (hideKeyboard)
			note.hideSoftKeyboard(true);
	}
}
