/*
 * Scales layout_toolbarrow: the top menu and the label icon row both fill the parent width at 45
 * units high. The undo, redo and save icons are styled by FileUtils.styleIcon without resizing.
 * The label's title and icon get the same padding, text size and 45-unit square as in
 * LabelIconRowLayout.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

/**
 * Configurer for the layout_toolbarrow view.
 * Scales the toolbar row, its undo/redo/save icons, and its label row with title and icon.
 */
public final class ToolbarRowLayout implements ViewConfigurer {

	@Override
	public final void applyLayout(View root, int layoutRes) {
		if ( layoutRes != R.layout.layout_toolbarrow )
			return;
		
		LinearLayout h = (LinearLayout)root.findViewById(R.id.topmenu);
		// topmenu and labeliconrow are cast to FrameLayout.LayoutParams, so both must sit directly
		// in a FrameLayout, unlike the label and icon below, whose params are LinearLayout ones.
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)h.getLayoutParams();
		p.width = -1;
		p.height = (int)(45*AppSettings.scale);
		h.setLayoutParams(p);
		
		// These three icons are only styled; their sizes stay as inflated.
		ImageView iv = (ImageView)root.findViewById(R.id.undo);
		FileUtils.styleIcon(iv);
		iv = (ImageView)root.findViewById(R.id.redo);
		FileUtils.styleIcon(iv);
		iv = (ImageView)root.findViewById(R.id.save);
		FileUtils.styleIcon(iv);
		
		h = (LinearLayout)root.findViewById(R.id.labeliconrow);
		p = (FrameLayout.LayoutParams)h.getLayoutParams();
		p.width = -1;
		p.height = (int)(45*AppSettings.scale);
		h.setLayoutParams(p);
		
		h = (LinearLayout)root.findViewById(R.id.label);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)h.getLayoutParams();
		// Width 0 leaves the label's width to its weight in the parent LinearLayout, beside the
		// 45-unit icon.
		lp.width = 0;
		lp.height = (int)(45*AppSettings.scale);
		h.setLayoutParams(lp);
		
		TextView tv = (TextView)root.findViewById(R.id.title);
		tv.setPadding((int)(10*AppSettings.scale), 0, 0, 0);
		// Dividing by scaledDensity cancels the sp conversion in setTextSize, so the text is
		// 14*scale pixels.
		tv.setTextSize(14*AppSettings.scale/AppSettings.scaledDensity);
		
		iv = (ImageView)root.findViewById(R.id.toolbarpng);
		iv.setPadding(0, (int)(1*AppSettings.scale), 0, 0);
		lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lp.width = (int)(45*AppSettings.scale);
		lp.height = (int)(45*AppSettings.scale);
		iv.setLayoutParams(lp);
	}
}
