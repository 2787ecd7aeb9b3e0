package com.selrara.fiinote.category;

import android.view.View;

/**
 * The action icon of a highlighted row does what a long press on the row does.
 */
final class ActionIconClickListener implements View.OnClickListener {
	final FolderItemView row;

	ActionIconClickListener(FolderItemView row) {
		this.row = row;
	}

	@Override
	public final void onClick(View view) {
		if (row.longClickListener != null)
			row.longClickListener.onLongClick(row);
	}
}
