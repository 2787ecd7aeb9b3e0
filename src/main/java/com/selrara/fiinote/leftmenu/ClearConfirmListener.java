/*
 * Confirm handler for the clear dialog: empties the list adapter, refreshes the list view, then
 * clears the stored entry list in AppSettings.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;

final class ClearConfirmListener implements DialogInterface.OnClickListener{

	final ListLongClickListener owner;
	
	
	ClearConfirmListener(ListLongClickListener o) {
		owner=o;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		owner.adapter.clearEntries();
		owner.adapter.notifyDataSetChanged();
		AppSettings.clearEntryList();
	}

}
