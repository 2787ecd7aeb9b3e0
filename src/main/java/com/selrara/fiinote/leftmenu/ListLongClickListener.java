/*
 * Long-pressing any entry in the left-menu list shows a confirmation dialog for clearing the whole
 * list; the pressed position is not used.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.commonviews.ListEntryAdapter;
import com.selrara.fiinote.dialog.DialogUtils;
import com.wallet.univer.R;

final class ListLongClickListener implements AdapterView.OnItemLongClickListener{

	final LeftMenuList owner;
	final Activity activity;
	final ListEntryAdapter adapter;
	
	ListLongClickListener(LeftMenuList o, Activity a, ListEntryAdapter adp) {
		owner=o;
		activity=a;
		adapter=adp;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id)
	{
		// Clearing happens only in ClearConfirmListener, on the dialog's confirm button.
		DialogUtils.showChoiceDialog(activity, R.string.information, activity.getString(R.string.militantClear), R.string.cancel,new ClearConfirmListener(this));
		// Returning true consumes the long press, so the list does not also deliver a normal item
		// click.
		return true;
	}

}
