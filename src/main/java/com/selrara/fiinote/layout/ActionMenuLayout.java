/*
 * Resizes children of an already inflated view tree in place, looking each up by id and rewriting
 * its layout params. A panel fills its RelativeLayout parent with a 15dp bottom margin, a button
 * and an icon get fixed widths at full height, and three text views share one text size. Nothing
 * is caught, so a missing id or a parent of another layout type throws to the caller.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ActionMenuLayout {
	
	public static void apply(View root){
		LinearLayout parentPanel=(LinearLayout)root.findViewById(R.id.action_menu_presenter);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) parentPanel.getLayoutParams();
		params.width=ViewGroup.LayoutParams.MATCH_PARENT;
		params.height=ViewGroup.LayoutParams.MATCH_PARENT;
		// The int cast truncates: at density 2.625, 15dp gives 39.375 and becomes 39 px.
		params.bottomMargin=(int)(15*AppSettings.density);
		parentPanel.setLayoutParams(params);
		AddBtn right=(AddBtn)root.findViewById(androidx.fragment.R.id.right);
		LinearLayout.LayoutParams btnparam=(LinearLayout.LayoutParams)right.getLayoutParams();
		btnparam.width=(int)(AppSettings.density*42);
		btnparam.height=ViewGroup.LayoutParams.MATCH_PARENT;
		right.setLayoutParams(btnparam);
		UnderlineTextView parent=(UnderlineTextView)root.findViewById(R.id.parent);
		// setTextSize(float) reads its argument as sp, so scaling by density/scaledDensity cancels
		// the font scale when AppSettings.scaledDensity matches the display's: density 2 and
		// scaledDensity 2.6 give about 12.3 sp, which renders as 32 px, the same as 16dp.
		parent.setTextSize(16*AppSettings.density/AppSettings.scaledDensity);
		TextView percent=(TextView)root.findViewById(R.id.percent);
		percent.setTextSize(16*AppSettings.density/AppSettings.scaledDensity);
		TextView titl=(TextView)root.findViewById(R.id.scrollIndicatorUp);
		titl.setTextSize(16*AppSettings.density/AppSettings.scaledDensity);
		ImageView right_icon=(ImageView)root.findViewById(R.id.right_img);
		LinearLayout.LayoutParams icon_params=(LinearLayout.LayoutParams) right_icon.getLayoutParams();
		icon_params.width=(int)(53*AppSettings.density);
		icon_params.height=ViewGroup.LayoutParams.MATCH_PARENT;
		right_icon.setLayoutParams(icon_params);
	}

}
