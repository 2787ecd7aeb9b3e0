package com.selrara.fiinote.category;

import android.view.View;

/**
 * A tap on a folder row opens or closes its list.
 */
final class RowClickListener implements View.OnClickListener {
	final FolderRowView row;

	RowClickListener(FolderRowView row) {
		this.row = row;
	}

	@Override
	public final void onClick(View view) {
		row.setExpanded(!row.isExpanded());
	}
}
