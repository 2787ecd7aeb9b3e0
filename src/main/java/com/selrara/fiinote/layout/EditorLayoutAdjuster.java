/*
 * For the simple_item_editor layout only, sets 10-unit padding on the toolbar, 3-unit padding on
 * the editor and a 200-unit minimum editor height, each multiplied by AppSettings.density and
 * truncated to int.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class EditorLayoutAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int resId) {
		 if(resId==R.layout.simple_item_editor) {
		 LinearLayout toolbar=(LinearLayout) view.findViewById(R.id.toolbar);
		 toolbar.setPadding((int)(10*AppSettings.density),
			 (int)(10*AppSettings.density),
			 (int)(10*AppSettings.density),
			 (int)(10*AppSettings.density));
		 Editor editor=(Editor)view.findViewById(R.id.editor);
		 editor.setPadding(
			 (int)(3*AppSettings.density),
			 (int)(3*AppSettings.density),
			 (int)(3*AppSettings.density),
			 (int)(3*AppSettings.density));
		 // At density 1.5 the minimum height is 300 px.
		 editor.setMinHeight((int)(200F*AppSettings.density));
		 }
	}

}
