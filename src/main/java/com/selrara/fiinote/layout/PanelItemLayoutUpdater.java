/*
 * For a view built from the panel item layout, gives two title rows a fixed 160 by 40 size and
 * seven icons a fixed 40 by 40 size, all scaled by AppSettings.density; other layout ids change
 * nothing. The work runs in two groups: the first title row with icons one to four, then the
 * second title row with icons five to seven. Each element's LinearLayout parameters are edited and
 * then set back on it.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

public final class PanelItemLayoutUpdater implements ViewConfigurer{

	@Override
	public final void applyLayout(View v, int layoutId) {
		
		 // Both title rows and all seven icons must exist in v with LinearLayout parents; a
		 // missing id throws at getLayoutParams, and another parent type throws at the cast.
		 if(layoutId==R.layout.layout_panel_item){
			 LinearLayout ly1= (LinearLayout) v.findViewById(R.id.toolbar_item_panel_title1);
			  LinearLayout.LayoutParams layout=(LinearLayout.LayoutParams) ly1.getLayoutParams();
			  // At density 2.0 a title row becomes 320 by 80 pixels, the width of four 80-pixel
			  // icons, since 160 is four times 40.
			  layout.width=(int) (AppSettings.density*160);
			  layout.height=(int) (AppSettings.density*40);
			  ly1.setLayoutParams(layout);
			  
			  ImageView image1=(ImageView) v.findViewById(R.id.item_icon_panel_1);
			  LinearLayout.LayoutParams layout1=(LinearLayout.LayoutParams) image1.getLayoutParams();
			  // Unlike the panel icon layout, the width here is a fixed size rather than
			  // MATCH_PARENT, so these icons do not stretch with their parent.
			  layout1.width=(int) (AppSettings.density*40);
			  layout1.height=(int) (AppSettings.density*40);
			  image1.setLayoutParams(layout1);
			  
			  ImageView image2=(ImageView) v.findViewById(R.id.item_icon_panel_2);
			  LinearLayout.LayoutParams layout2=(LinearLayout.LayoutParams) image2.getLayoutParams();
			  layout2.width=(int) (AppSettings.density*40);
			  layout2.height=(int) (AppSettings.density*40);
			  image2.setLayoutParams(layout2);
			  
			  ImageView image3=(ImageView) v.findViewById(R.id.item_icon_panel_3);
			  LinearLayout.LayoutParams layout3=(LinearLayout.LayoutParams) image3.getLayoutParams();
			  layout3.width=(int) (AppSettings.density*40);
			  layout3.height=(int) (AppSettings.density*40);
			  image3.setLayoutParams(layout3);
			  
			  ImageView image4=(ImageView) v.findViewById(R.id.item_icon_panel_4);
			  LinearLayout.LayoutParams layout4=(LinearLayout.LayoutParams) image4.getLayoutParams();
			  layout4.width=(int) (AppSettings.density*40);
			  layout4.height=(int) (AppSettings.density*40);
			  image4.setLayoutParams(layout4);
			  
			  
				  // The second title row is sized identically to the first.
				  LinearLayout ly2= (LinearLayout) v.findViewById(R.id.toolbar_item_panel_title2);
				  LinearLayout.LayoutParams layout1x=(LinearLayout.LayoutParams) ly2.getLayoutParams();
				  layout1x.width=(int) (AppSettings.density*160);
				  layout1x.height=(int) (AppSettings.density*40);
				  ly2.setLayoutParams(layout1x);
				  
				  
				  ImageView image1x=(ImageView) v.findViewById(R.id.item_icon_panel_5);
				  LinearLayout.LayoutParams layout1x0=(LinearLayout.LayoutParams) image1x.getLayoutParams();
				  layout1x0.width=(int) (AppSettings.density*40);
				  layout1x0.height=(int) (AppSettings.density*40);
				  image1x.setLayoutParams(layout1x0);
				  
				  ImageView image2x=(ImageView) v.findViewById(R.id.item_icon_panel_6);
				  LinearLayout.LayoutParams layout2x=(LinearLayout.LayoutParams) image2x.getLayoutParams();
				  layout2x.width=(int) (AppSettings.density*40);
				  layout2x.height=(int) (AppSettings.density*40);
				  image2x.setLayoutParams(layout2x);
				  
				  ImageView image3x=(ImageView) v.findViewById(R.id.item_icon_panel_7);
				  LinearLayout.LayoutParams layout3x=(LinearLayout.LayoutParams) image3x.getLayoutParams();
				  layout3x.width=(int) (AppSettings.density*40);
				  layout3x.height=(int) (AppSettings.density*40);
				  image3x.setLayoutParams(layout3x);
		 }
		
		
	}

}
