/*
 * Opens the selection's copy menu when a view is clicked, anchored to the message bar's OK view,
 * and passes both stored flags through unchanged.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
	
	final SelectionHandler owner;
	final boolean flagA;
	final boolean flagB;

	ToolbarClickListener(SelectionHandler owner, boolean flagA, boolean flagB) {
		this.owner = owner;
		this.flagA = flagA;
		this.flagB = flagB;
	}
	
	@Override
	public void onClick(View v) {
		SelectionHandler.showCopyMenu(owner, owner.note.messageBar.okView, flagA, flagB);
	}
}
