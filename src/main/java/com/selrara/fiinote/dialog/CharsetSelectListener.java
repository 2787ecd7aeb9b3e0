/*
 * Spinner listener for the charset dialog that stores the picked position as selectedIndex and
 * refreshes the decoded preview.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.AdapterView;

final class CharsetSelectListener implements AdapterView.OnItemSelectedListener {

	final CharsetDialog owner;

	CharsetSelectListener(CharsetDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapterView, View view, int selItemId, long id) {
        // The adapter is built from charsetNames, so the position is also an index into that
        // array.
        this.owner.selectedIndex = selItemId;
		owner.updatePreview();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterView) {
	}
}
