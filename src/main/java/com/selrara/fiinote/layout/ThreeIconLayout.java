/*
 * Styles each of the three icons in layout_threeicons with FileUtils.styleIcon and sizes it to a
 * 67-unit square. At scale 1.5 that is 100 pixels, after 100.5 is truncated.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

/**
 * Configurer for the layout_threeicons view.
 * Scales the three-icon row.
 */
public final class ThreeIconLayout implements ViewConfigurer {

	@Override
	public final void applyLayout(View root, int layoutRes) {
		// Any other layout id returns at once, leaving the view untouched.
		if ( layoutRes != R.layout.layout_threeicons )
			return;
		
		ImageView img = (ImageView)root.findViewById(R.id.img1);
		FileUtils.styleIcon(img);
		// The cast to LinearLayout.LayoutParams requires each icon's parent to be a LinearLayout.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(67*AppSettings.scale);
		p.height = (int)(67*AppSettings.scale);
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.img2);
		FileUtils.styleIcon(img);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(67*AppSettings.scale);
		p.height = (int)(67*AppSettings.scale);
		img.setLayoutParams(p);
		
		img = (ImageView)root.findViewById(R.id.img3);
		FileUtils.styleIcon(img);
		p = (LinearLayout.LayoutParams)img.getLayoutParams();
		p.width = (int)(67*AppSettings.scale);
		p.height = (int)(67*AppSettings.scale);
		img.setLayoutParams(p);
	}
}
