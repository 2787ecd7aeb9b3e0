package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dialog.DialogUtils;

final class InfoNeutralListener implements DialogInterface.OnClickListener {

	final InfoClickListener owner;

	InfoNeutralListener(InfoClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Shows an info dialog whose title and text come from string resources.
		DialogUtils.showInfoDialog(owner.note, 2131296469, owner.note.getString(2131296470));
	}
}
