/*
 * Empty item handler passed to setAdapter; each row carries its own click listener set in
 * FileListAdapter.getView.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ItemNoopClickListener implements DialogInterface.OnClickListener {
	final FileDeleteDialog owner;

	ItemNoopClickListener(FileDeleteDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
