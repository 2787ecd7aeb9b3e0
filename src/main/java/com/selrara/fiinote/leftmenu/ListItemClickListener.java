/*
 * Opens the tapped left-menu entry's file in whichever activity hosts the menu; the editor, the
 * browser and the calendar each use their own open call.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.ListEntryAdapter;
import com.selrara.fiinote.editor.FiiNote;

final class ListItemClickListener implements AdapterView.OnItemClickListener{

	final LeftMenuList owner;
	final ListEntryAdapter adapter;
	final Activity activity;
	
	
	ListItemClickListener(LeftMenuList o,ListEntryAdapter a,  Activity ac) {
		owner = o;
		adapter=a;
		activity=ac;
	}


	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int i,long id)
	{
		// The entry is looked up in the adapter by position, so i must fall within its current
		// entries.
		ListEntry el = adapter.getEntry(i);
		// The editor first gets showPanel with 0 where a layout id would go, then loads the page;
		// any other host activity ignores the tap.
		if(activity instanceof FiiNote)
		{
			((FiiNote)activity).dataCache.showPanel(0,false,false,null);
			((FiiNote)activity).loadPage(el.fileName,true,true,false);
		}
		else if(activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).openNote(el.fileName);
		}
		else if(activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).openEditor(el.fileName);
		}
	}

}
