/*
 * Fills the left menu's list view with entries from AppSettings and attaches handlers: a tap opens
 * the entry, a long press offers to clear the list.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrara.fiinote.commonviews.ListEntryAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class LeftMenuList
{
	public LeftMenuList(Activity a,boolean autoload)
	{
		ListView list = (ListView)a.findViewById(R.id.leftMenuList);
		final ListEntryAdapter adapter = new ListEntryAdapter(a,AppSettings.getInstance(a).getEntryList(autoload));
		list.setAdapter(adapter);
		
		// Both listeners get the same adapter, so a clear shows up in the list at once.
		AdapterView.OnItemLongClickListener ll = new ListLongClickListener(this,a,adapter);
		list.setOnItemLongClickListener(ll);
		AdapterView.OnItemClickListener il = new ListItemClickListener(this, adapter, a);
		list.setOnItemClickListener(il);
	}
}
