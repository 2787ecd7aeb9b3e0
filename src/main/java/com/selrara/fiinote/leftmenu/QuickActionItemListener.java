/*
 * Handles taps on quick-action tiles, using the view's tag to tell palette tiles (no tag) from
 * shortcut tiles (a LaunchItem).
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import com.selrara.fiinote.editor.gesture.CreateGestureActivity;

final class QuickActionItemListener implements View.OnClickListener{

	
	/**
	 * Holds the tile's type, not an index.
	 */
	final int position;
	final QuickActionBar owner;
	
	
	QuickActionItemListener(QuickActionBar o,int i) {
		owner=o;
		position = i;
	}

	
	@Override
	public final void onClick(View v)
	{
		LaunchItem tag = (LaunchItem)v.getTag();
	 	if(tag == null)
	 	{
	 		// The type-0 palette tile never moves; it opens a dialog listing gesture names built
	 		// by CreateGestureActivity.
	 		if(position == 0)
	 		{
	 			AlertDialog.Builder b = new AlertDialog.Builder(owner.activity)
				.setCancelable(true);
				
				owner.gestureNames =CreateGestureActivity.populateAppSpinner(owner.activity,b,null);
				owner.dialog = b.create();
				// From API 8 the list is wired in DialogShowListener once shown; older versions
				// wire it right after show() below.
				if(Build.VERSION.SDK_INT>=8) owner.dialog.setOnShowListener(new DialogShowListener(this));
				owner.dialog.show();
				if(Build.VERSION.SDK_INT<8)
				{
					ListView list = owner.dialog.getListView();
					list.setOnItemClickListener(new GestureDialogItemListener(owner));
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
	 		}
	 		else
	 		{
	 			// A palette tile moves as the same view: detached from the palette, re-added to
	 			// the shortcut group, with its new LaunchItem saved first and set as its tag last.
	 			try{owner.paletteGroup.removeView(v);}catch(Exception ie){}
		 		
		 		tag = new LaunchItem(position,null,null,LeftMenuLauncher.iconForType(owner.activity,position));
		 		owner.items.add(tag);
		 		LeftMenuLauncher.saveItems(owner.activity,owner.items);
		 		try{owner.shortcutGroup.addView(v);}catch(Exception ie){}
		 		v.setTag(tag);
	 		}
	 	}
	 	else
	 	{
	 		// Tapping a shortcut removes its item, saves the list and drops the view; for a
	 		// non-zero type the palette is rebuilt so that type reappears there.
	 		owner.items.remove(tag);
	 		LeftMenuLauncher.saveItems(owner.activity,owner.items);
	 		try{owner.shortcutGroup.removeView(v);}catch(Exception ie){}
	 		if(position != 0) owner.rebuildPalette();
	 	}
	}

	
}
