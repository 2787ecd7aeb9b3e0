/*
 * Mirrors edits of a document's visible text into its full text: onTextChanged records the changed
 * range, and afterTextChanged copies it over, offset by visibleStart.
 */
package com.selrara.fiinote.storage;

import android.text.Editable;

final class TextSyncWatcher extends com.selrara.fiinote.android.TextWatcherBase {

	final NoteDocument owner;
	public TextSyncWatcher(NoteDocument _owner) {
		super(null, null, 0);
		owner = _owner;
	}
	private int changeCount;
	private int changeBefore;
	private int changeStart;
	
	@Override
	public final void afterTextChanged( Editable editable) {
		if(owner.visibleText!=owner.text) {
			// Example: with visibleStart 100, one char at 5 replaced by two gives
			// text.replace(105, 106, visibleText, 5, 7).
			owner.text.replace(changeStart+owner.visibleStart, changeStart+owner.visibleStart+changeBefore, owner.visibleText, changeStart, changeStart+changeCount);
		}
	}
	
	@Override
	public final void beforeTextChanged( CharSequence sequence, int start, int count, int after) {
	}
	@Override
	public final void onTextChanged( CharSequence sequence, int start, int before, int count) {
		changeStart = start;
		changeBefore = before;
		changeCount = count;
	}

}
