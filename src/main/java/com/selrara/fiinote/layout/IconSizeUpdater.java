/*
 * Gives the item image of a folder grid item a 2-unit padding on every side and a fixed 40 by 40
 * size, each scaled by AppSettings.density; other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

public final class IconSizeUpdater implements ViewConfigurer{
	@Override
	public final void applyLayout(View view, int layoutId) {
		
		if(layoutId== R.layout.layout_folder_gridview_item){
	        ImageView img = (ImageView) view.findViewById(R.id.item_image);
	        img.setPadding((int) (AppSettings.density*2),(int) (AppSettings.density*2),(int) (AppSettings.density*2),(int) (AppSettings.density*2));
			// The cast requires the image's parent to be a FrameLayout.
			FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) img.getLayoutParams();
			layoutParams.width = (int) (40*AppSettings.density);
			layoutParams.height = (int) (40*AppSettings.density);
			img.setLayoutParams(layoutParams);
		}
	}

}
