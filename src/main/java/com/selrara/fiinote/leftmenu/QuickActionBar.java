/*
 * Builds the quick-action bar: an action-image toggle plus two groups of launch tiles. The
 * shortcut group shows the items loaded from LeftMenuLauncher, also kept in the items list; the
 * palette group offers a fixed set of types, skipping any already among the items, plus a type-0
 * tile that is always shown. Each tile is a FrameLayout carrying its LaunchItem as tag, null for
 * palette tiles, and a QuickActionItemListener that moves tiles between the groups and saves the
 * list.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

import java.util.ArrayList;
import java.util.Collection;

public final class QuickActionBar
{
	final Activity activity;
	ImageView actionImage;
	final LuanchViewGroup shortcutGroup;
	final LuanchViewGroup paletteGroup;
	
	public QuickActionBar(Activity a)
	{
		activity = a;
		View.OnClickListener l = new ActionImageClickListener(this,a);
		// The action divider shares the image's listener, so tapping either flips the image.
		actionImage = (ImageView)a.findViewById(androidx.loader.R.id.action_image);
		actionImage.setOnClickListener(l);
		a.findViewById(R.id.action_menu_divider).setOnClickListener(l);
		actionImage.setSelected(AppSettings.getInstance(a).actionImageEnabled);
		
		shortcutGroup = (LuanchViewGroup)a.findViewById(R.id.actionShortcutGroup);
		paletteGroup = (LuanchViewGroup)a.findViewById(R.id.actionPaletteGroup);
		
		// items must be filled before rebuildPalette, because addPaletteItem skips types already
		// present there.
		Collection<LaunchItem> launchItems = LeftMenuLauncher.loadItems(a);
		for(LaunchItem i:launchItems)
		{
			items.add(i);
			shortcutGroup.addView(createItemView(i,i.type,i.icon));
		}
		
		rebuildPalette();
	}

	/**
	 * item becomes the view's tag, and type goes to the listener; the tag is how the listener
	 * tells shortcuts from palette tiles.
	 */
	final View createItemView(LaunchItem item,int type,Drawable ico)
	{
		FrameLayout lo = new FrameLayout(activity);
		final View v= lo;
		lo.setClickable(true);
		lo.setBackgroundResource(R.drawable.abc_list_selector_disabled_holo_light);
		lo.setTag(item);
		View.OnClickListener l = new QuickActionItemListener(this,type);
		lo.setOnClickListener(l);
		ImageView imgView = new ImageView(activity);
		lo.addView(imgView);
		imgView.setImageDrawable(ico);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Sizes scale by AppSettings.density: at density 2.0 a tile is 160x140 pixels and its icon
		// 72x72.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(80*AppSettings.density),(int)(70*AppSettings.density));
		lo.setLayoutParams(lp);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int)(36*AppSettings.density),(int)(36*AppSettings.density));
		flp.gravity = Gravity.CENTER;
		imgView.setLayoutParams(flp);
		return v;
	}
	
	
	
	final void rebuildPalette()
	{
		paletteGroup.removeAllViews();
		// The type-0 tile is added unconditionally, so it stays in the palette even if a shortcut
		// has that type.
		paletteGroup.addView(createItemView(null,0,LeftMenuLauncher.iconForType(activity,0)));
		
		// The palette shows types in the order of these calls, not in numeric order.
		addPaletteItem(8);
		addPaletteItem(2);
		addPaletteItem(15);
		addPaletteItem(4);
		addPaletteItem(3);
		addPaletteItem(6);
		addPaletteItem(7);
		addPaletteItem(14);
		addPaletteItem(9);
		addPaletteItem(10);
		addPaletteItem(11);
		addPaletteItem(12);
		addPaletteItem(13);
		addPaletteItem(5);
	}
	
	/**
	 * gestureNames and dialog are set by QuickActionItemListener when the type-0 tile opens its
	 * picker.
	 */
	final ArrayList<LaunchItem> items = new ArrayList<LaunchItem>();
	String[] gestureNames;
	AlertDialog dialog;
	
	private void addPaletteItem(int type)
	{
		for(LaunchItem i : items)
		{
			if(i.type == type)return;
		}
		paletteGroup.addView(createItemView(null,type,LeftMenuLauncher.iconForType(activity,type)));
	}

	
}
