/*
 * Scales the layout_icontextrow row: it spans the parent width at a 45-unit height with 7-unit
 * side padding. The icon is styled by FileUtils.styleIcon, wraps its content and keeps a 10-unit
 * gap before the title, whose text size is also scaled.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

/**
 * Configurer for the layout_icontextrow view.
 * Scales the icon+text row with AppSettings.scale.
 */
public final class IconTextRowLayout implements ViewConfigurer {

	@Override
	public final void applyLayout(View root, int layoutRes) {
		if ( layoutRes != R.layout.layout_icontextrow )
			return;
		
		LinearLayout topmenu = (LinearLayout)root.findViewById(R.id.icontextrow);
		topmenu.setPadding((int)(7*AppSettings.scale), 0, (int)(7*AppSettings.scale), 0);
		ViewGroup.LayoutParams p = topmenu.getLayoutParams();
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.height = (int)(45*AppSettings.scale);
		topmenu.setLayoutParams(p);
		
		ImageView img = (ImageView)root.findViewById(R.id.png);
		FileUtils.styleIcon(img);
		// The margin needs LinearLayout.LayoutParams, so the icon's parent must be a LinearLayout;
		// -2 is WRAP_CONTENT.
		p = img.getLayoutParams();
		p.width = -2;
		p.height = -2;
		( (LinearLayout.LayoutParams)p ).rightMargin = (int)(10*AppSettings.scale);
		img.setLayoutParams(p);

		TextView tv = (TextView)root.findViewById(R.id.title);
		// setTextSize takes sp, which the platform multiplies by scaledDensity; dividing by it
		// first leaves 14*scale pixels, e.g. 28 px at scale 2.
		tv.setTextSize(14*AppSettings.scale/AppSettings.scaledDensity);
	}
}
