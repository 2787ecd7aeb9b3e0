/*
 * For a view built from the panel icon layout, sets each of seven panel icon images to fill its
 * parent's width, with a height of 45 scaled by AppSettings.density; any other layout id leaves
 * the view untouched. Each icon is looked up, and its LinearLayout parameters are edited and then
 * reapplied. There is one block per icon, and the blocks share no state beyond the density value.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

public final class PanelIconLayoutUpdater implements ViewConfigurer{

	@Override
	public final void applyLayout(View v, int layoutId) {
		
		// All seven ids must be present in v and each icon must sit in a LinearLayout, or the
		// lookup or cast below throws.
		if(layoutId==R.layout.layout_panel_icon){
			 
			  
			  ImageView image1=(ImageView) v.findViewById(R.id.item_icon_panel_1);
			  LinearLayout.LayoutParams layout1=(LinearLayout.LayoutParams) image1.getLayoutParams();
			  layout1.width=LinearLayout.LayoutParams.MATCH_PARENT;
			  // Height is 45 times density cut to an int: density 2.0 gives 90, and density 1.5
			  // gives 67.5 and stores 67; the width stays MATCH_PARENT whatever the density.
			  layout1.height=(int) (AppSettings.density*45);
			  image1.setLayoutParams(layout1);
			  
			  ImageView image2=(ImageView) v.findViewById(R.id.item_icon_panel_2);
			  LinearLayout.LayoutParams layout2=(LinearLayout.LayoutParams) image2.getLayoutParams();
			  layout2.width=LinearLayout.LayoutParams.MATCH_PARENT;
			  layout2.height=(int) (AppSettings.density*45);
			  image2.setLayoutParams(layout2);
			  
			  ImageView image3=(ImageView) v.findViewById(R.id.item_icon_panel_3);
			  LinearLayout.LayoutParams layout3=(LinearLayout.LayoutParams) image3.getLayoutParams();
			  layout3.width=LinearLayout.LayoutParams.MATCH_PARENT;
			  layout3.height=(int) (AppSettings.density*45);
			  image3.setLayoutParams(layout3);
			  
			  ImageView image4=(ImageView) v.findViewById(R.id.item_icon_panel_4);
			  LinearLayout.LayoutParams layout4=(LinearLayout.LayoutParams) image4.getLayoutParams();
			  layout4.width=LinearLayout.LayoutParams.MATCH_PARENT;
			  layout4.height=(int) (AppSettings.density*45);
			  image4.setLayoutParams(layout4);
				
				  // Icons five to seven repeat the first four blocks exactly, so all seven end up
				  // the same height.
				  ImageView image1x=(ImageView) v.findViewById(R.id.item_icon_panel_5);
				  LinearLayout.LayoutParams layout1x0=(LinearLayout.LayoutParams) image1x.getLayoutParams();
				  layout1x0.width=LinearLayout.LayoutParams.MATCH_PARENT;
				  layout1x0.height=(int) (AppSettings.density*45);
				  image1x.setLayoutParams(layout1x0);
				  
				  ImageView image2x=(ImageView) v.findViewById(R.id.item_icon_panel_6);
				  LinearLayout.LayoutParams layout2x=(LinearLayout.LayoutParams) image2x.getLayoutParams();
				  layout2x.width=LinearLayout.LayoutParams.MATCH_PARENT;
				  layout2x.height=(int) (AppSettings.density*45);
				  image2x.setLayoutParams(layout2x);
				  
				  ImageView image3x=(ImageView) v.findViewById(R.id.item_icon_panel_7);
				  LinearLayout.LayoutParams layout3x=(LinearLayout.LayoutParams) image3x.getLayoutParams();
				  layout3x.width=LinearLayout.LayoutParams.MATCH_PARENT;
				  layout3x.height=(int) (AppSettings.density*45);
				  image3x.setLayoutParams(layout3x);
		 }
		
		
	}

}
