/*
 * Resizes the views of the layout_colorpalette layout in place, multiplying fixed sizes by
 * AppSettings.scale and truncating each product to whole pixels. applyLayout does nothing for any
 * other layout id, so it can be handed any inflated view. For the palette it sizes two toolbar
 * rows, then gives each of the twelve slots (nine ImageViews and three ColorCubeViews) a fixed
 * scaled width and the full row height.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.topmenu.ColorCubeView;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Configurer for the layout_colorpalette view.
 * Scales toolbar rows, icon buttons, and ColorCubeView widgets.
 */
public final class ColorPaletteLayout implements ViewConfigurer {

	@Override
	public final void applyLayout(View root, int layoutRes) {
		// Any other layout id returns here untouched; the lookups below rely on every palette id
		// being present in root.
		if ( layoutRes != R.layout.layout_colorpalette )
			return;
		
		// Both toolbar rows need a LinearLayout parent, since their params are cast to
		// LinearLayout.LayoutParams. At scale 1.5 the row becomes 342 by 52 pixels (35*1.5=52.5,
		// truncated), with a top padding of 7.
		LinearLayout t = (LinearLayout)root.findViewById(R.id.toolbar1);
		t.setPadding(0, (int)(AppSettings.scale*5), 0, 0);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)t.getLayoutParams();
		p.width = (int)(AppSettings.scale*228);
		p.height = (int)(AppSettings.scale*35);
		p.leftMargin = (int)(AppSettings.scale*2);
		p.topMargin = (int)(AppSettings.scale*2);
		p.rightMargin = (int)(AppSettings.scale*4);
		p.bottomMargin = (int)(AppSettings.scale*4);
		t.setLayoutParams(p);
		
		// Six slots of 38 units add up to the row's 228-unit width, so each row is filled edge to
		// edge.
		ImageView img = (ImageView)root.findViewById(R.id.icon1);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		// -1 is MATCH_PARENT, so each slot takes the row's 35-unit height while only its width is
		// fixed.
		p.height = -1;
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.icon2);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.icon3);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.icon4);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.icon5);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.icon6);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		img.setLayoutParams(p);
		
		// The second row gets the same size, padding and side and bottom margins as the first, but
		// its top margin is left as inflated.
		t = (LinearLayout)root.findViewById(R.id.toolbar2);
		t.setPadding(0, (int)(AppSettings.scale*5), 0, 0);
		p = (LinearLayout.LayoutParams)t.getLayoutParams();
		p.width = (int)(AppSettings.scale*228);
		p.height = (int)(AppSettings.scale*35);
		p.leftMargin = (int)(AppSettings.scale*2);
		p.rightMargin = (int)(AppSettings.scale*4);
		p.bottomMargin = (int)(AppSettings.scale*4);
		t.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.icon7);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.icon8);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.icon9);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		img.setLayoutParams(p);
		
		// The last three slots are ColorCubeView widgets, sized like the icons so the second row
		// also holds six 38-unit slots.
		ColorCubeView cc = (ColorCubeView)root.findViewById(R.id.icon10);
		p = (LinearLayout.LayoutParams)cc.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		cc.setLayoutParams(p);
		
		cc = (ColorCubeView)root.findViewById(R.id.icon11);
		p = (LinearLayout.LayoutParams)cc.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		cc.setLayoutParams(p);
		
		cc = (ColorCubeView)root.findViewById(R.id.icon12);
		p = (LinearLayout.LayoutParams)cc.getLayoutParams();
		p.width = (int)(AppSettings.scale*38);
		p.height = -1;
		cc.setLayoutParams(p);
	}
}
