/*
 * Scales layout_textrow, a text-only row: it spans the parent width at a 45-unit height with
 * 7-unit side padding. Its title is set to 14*scale pixels by dividing out scaledDensity before
 * setTextSize applies it.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Configurer for the layout_textrow view.
 * Scales the text-only row with AppSettings.scale.
 */
public final class TextRowLayout implements ViewConfigurer {

	@Override
	public final void applyLayout(View root, int layoutRes) {
		// Other layout ids are ignored, so the call can be made for any inflated view.
		if ( layoutRes != R.layout.layout_textrow )
			return;
		
		LinearLayout topmenu = (LinearLayout)root.findViewById(R.id.textrow);
		topmenu.setPadding((int)(7*AppSettings.scale), 0, (int)(7*AppSettings.scale), 0);
		ViewGroup.LayoutParams p = topmenu.getLayoutParams();
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.height = (int)(45*AppSettings.scale);
		topmenu.setLayoutParams(p);
		
		TextView tv = (TextView)root.findViewById(R.id.title);
		tv.setTextSize(14*AppSettings.scale/AppSettings.scaledDensity);
	}
}
