/*
 * Resizes the nine indicator images inside a view built from the bar item layout, and does nothing
 * for any other layout id. Each image is first passed to FileUtils.prepareImage. Its LinearLayout
 * parameters are then set to fill the parent's width, with a height of 36 or 8 scaled by
 * AppSettings.density, alternating and starting from a tall first image. Every image after the
 * first also gets a negative top margin of 4 scaled units.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

public final class BarItemLayoutUpdater implements ViewConfigurer{

	@Override
	public final void applyLayout(View v, int layoutId) {
		
		// Every lookup and cast below assumes the nine indicator ids exist in v with LinearLayout
		// parents; a missing id gives null and a NullPointerException at getLayoutParams, and
		// another parent type gives a ClassCastException.
		if(layoutId==R.layout.layout_bar_item){
			
			ImageView image1 = (ImageView) v.findViewById(R.id.indicator1);
			FileUtils.prepareImage(image1);
			// The params object is edited in place and then passed back through setLayoutParams,
			// which makes the view request a new layout; changing the fields alone would not
			// re-measure it.
			LinearLayout.LayoutParams layoutParams1=(LinearLayout.LayoutParams) image1.getLayoutParams();
			layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Sizes are the unit value times density, truncated by the int cast: at density 1.5,
			// 36 gives 54 and 8 gives 12.
			layoutParams1.height= (int) (AppSettings.density*36);
			image1.setLayoutParams(layoutParams1);
			
			ImageView image2 = (ImageView) v.findViewById(R.id.indicator2);
			FileUtils.prepareImage(image2);
			LinearLayout.LayoutParams layoutParams2=(LinearLayout.LayoutParams) image2.getLayoutParams();
			layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams2.height= (int) (AppSettings.density*8);
			// Unlike the first image, this one and all later ones get a top margin of -4 times
			// density; the cast truncates toward zero, so density 1.33 gives -5.32 and stores -5.
			layoutParams2.topMargin=(int)(AppSettings.density*-4);
			image2.setLayoutParams(layoutParams2);
			
			ImageView image3 = (ImageView) v.findViewById(R.id.indicator3);
			FileUtils.prepareImage(image3);
			LinearLayout.LayoutParams layoutParams3=(LinearLayout.LayoutParams) image3.getLayoutParams();
			layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams3.height= (int) (AppSettings.density*36);
			layoutParams3.topMargin=(int)(AppSettings.density*-4);
			image3.setLayoutParams(layoutParams3);
			
			ImageView image4 = (ImageView) v.findViewById(R.id.indicator4);
			FileUtils.prepareImage(image4);
			LinearLayout.LayoutParams layoutParams4=(LinearLayout.LayoutParams) image4.getLayoutParams();
			layoutParams4.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams4.height= (int) (AppSettings.density*8);
			layoutParams4.topMargin=(int)(AppSettings.density*-4);
			image4.setLayoutParams(layoutParams4);
			
			ImageView image5 = (ImageView) v.findViewById(R.id.indicator5);
			FileUtils.prepareImage(image5);
			LinearLayout.LayoutParams layoutParams5=(LinearLayout.LayoutParams) image5.getLayoutParams();
			layoutParams5.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams5.height= (int) (AppSettings.density*36);
			layoutParams5.topMargin=(int)(AppSettings.density*-4);
			image5.setLayoutParams(layoutParams5);
			
			ImageView image6 = (ImageView) v.findViewById(R.id.indicator6);
			FileUtils.prepareImage(image6);
			LinearLayout.LayoutParams layoutParams6=(LinearLayout.LayoutParams) image6.getLayoutParams();
			layoutParams6.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams6.height= (int) (AppSettings.density*8);
			layoutParams6.topMargin=(int)(AppSettings.density*-4);
			image6.setLayoutParams(layoutParams6);
			
			ImageView image7 = (ImageView) v.findViewById(R.id.indicator7);
			FileUtils.prepareImage(image7);
			LinearLayout.LayoutParams layoutParams7=(LinearLayout.LayoutParams) image7.getLayoutParams();
			layoutParams7.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams7.height= (int) (AppSettings.density*36);
			layoutParams7.topMargin=(int)(AppSettings.density*-4);
			image7.setLayoutParams(layoutParams7);
			
			ImageView image8 = (ImageView) v.findViewById(R.id.indicator8);
			FileUtils.prepareImage(image8);
			LinearLayout.LayoutParams layoutParams8=(LinearLayout.LayoutParams) image8.getLayoutParams();
			layoutParams8.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams8.height= (int) (AppSettings.density*8);
			layoutParams8.topMargin=(int)(AppSettings.density*-4);
			image8.setLayoutParams(layoutParams8);
			
			// The last image follows the 36-high pattern of the other odd-numbered ones; there is
			// no loop, so adding an indicator means copying a block with its id.
			ImageView image9 = (ImageView) v.findViewById(R.id.indicator9);
			FileUtils.prepareImage(image9);
			LinearLayout.LayoutParams layoutParams9=(LinearLayout.LayoutParams) image9.getLayoutParams();
			layoutParams9.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams9.height= (int) (AppSettings.density*36);
			layoutParams9.topMargin=(int)(AppSettings.density*-4);
			image9.setLayoutParams(layoutParams9);
		}
	}
}
