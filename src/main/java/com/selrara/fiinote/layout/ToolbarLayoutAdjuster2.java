/*
 * For simple_item_toolbar_2 only, makes the lm row fill its RelativeLayout parent with a 15-unit
 * bottom margin. It sets the main_new AddBtn to 42 units wide and four image buttons to 49 units
 * wide, all at full height, and gives main_label 5-unit left padding and 16-unit text. Sizes are
 * constants times AppSettings.density, truncated to int.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ToolbarLayoutAdjuster2 implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int resId) {
		if (resId==R.layout.simple_item_toolbar_2) {
			LinearLayout ll=(LinearLayout)view.findViewById(R.id.lm);
			// lm's params are cast to RelativeLayout.LayoutParams, so its parent must be a
			// RelativeLayout; the MATCH_PARENT taken from LinearLayout.LayoutParams is the same
			// value inherited from ViewGroup.LayoutParams, so it is valid here.
			RelativeLayout.LayoutParams lp1=(RelativeLayout.LayoutParams)ll.getLayoutParams();
			lp1.width=LayoutParams.MATCH_PARENT;
			lp1.height=LayoutParams.MATCH_PARENT;
			lp1.bottomMargin=(int)(15F*AppSettings.density);
			ll.setLayoutParams(lp1);

			AddBtn newEntry1=(AddBtn)view.findViewById(R.id.main_new);
			LayoutParams lp11=(LayoutParams)newEntry1.getLayoutParams();
			 // At density 2 the AddBtn is 84 px wide and each of the four image buttons is 98 px.
			 lp11.width= (int) (42F*AppSettings.density);
			 lp11.height=LayoutParams.MATCH_PARENT;
			newEntry1.setLayoutParams(lp11);

			TextView mLabel=(TextView)view.findViewById(R.id.main_label);
			mLabel.setPadding((int)(5F*AppSettings.density),0,0,0);
			// With density 2 and scaledDensity 2.6 the call gets about 12.3 sp, which Android
			// turns back into 32 px, 16 times density.
			mLabel.setTextSize(16F*AppSettings.density/AppSettings.scaledDensity);

			ImageView mDel=(ImageView)view.findViewById(R.id.main_delete);
			LayoutParams lp12=(LayoutParams)mDel.getLayoutParams();
			lp12.width= (int) (49F*AppSettings.density);
			lp12.height=LayoutParams.MATCH_PARENT;
			mDel.setLayoutParams(lp12);

			ImageView mEdit=(ImageView)view.findViewById(R.id.main_edit);
			LayoutParams lp13=(LayoutParams)mEdit.getLayoutParams();
			lp13.width= (int) (49F*AppSettings.density);
			lp13.height=LayoutParams.MATCH_PARENT;
			mEdit.setLayoutParams(lp13);

			ImageView mBG=(ImageView)view.findViewById(R.id.main_bg);
			LayoutParams lp14=(LayoutParams)mBG.getLayoutParams();
			lp14.width= (int) (49F*AppSettings.density);
			lp14.height=LayoutParams.MATCH_PARENT;
			mBG.setLayoutParams(lp14);

			ImageView mSettings=(ImageView)view.findViewById(R.id.main_settings);
			LayoutParams lp15=(LayoutParams)mSettings.getLayoutParams();
			lp15.width= (int) (49F*AppSettings.density);
			lp15.height=LayoutParams.MATCH_PARENT;
			mSettings.setLayoutParams(lp15);
		}
	}

}
