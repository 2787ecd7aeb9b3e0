/*
 * Scales layout_labeliconrow: the row gets a 45-unit height, the title a 10-unit left padding and
 * text of 14*scale pixels, and the icon a 45-unit square.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Configurer for the layout_labeliconrow view.
 * Scales the label + icon row with AppSettings.scale.
 */
public final class LabelIconRowLayout implements ViewConfigurer {

	@Override
	public final void applyLayout(View root, int layoutRes) {
		if ( layoutRes != R.layout.layout_labeliconrow )
			return;
		
		LinearLayout h = (LinearLayout)root.findViewById(R.id.labeliconrow);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)h.getLayoutParams();
		// A width of 0 only yields a visible row when the parent LinearLayout gives it a weight.
		p.width = 0;
		p.height = (int)(45*AppSettings.scale);
		h.setLayoutParams(p);
		
		TextView tv = (TextView)root.findViewById(R.id.title);
		tv.setPadding((int)(10*AppSettings.scale), 0, 0, 0);
		tv.setTextSize(14*AppSettings.scale/AppSettings.scaledDensity);
		
		ImageView iv = (ImageView)root.findViewById(R.id.labelpng);
		// The 1-unit top padding nudges the icon down inside its square; at scale 1.5 it truncates
		// to 1 pixel.
		iv.setPadding(0, (int)(1*AppSettings.scale), 0, 0);
		p = (LinearLayout.LayoutParams)iv.getLayoutParams();
		p.width = (int)(45*AppSettings.scale);
		p.height = (int)(45*AppSettings.scale);
		iv.setLayoutParams(p);
	}
}
