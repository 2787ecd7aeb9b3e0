/*
 * Sizes a close button area: its container fills a FrameLayout parent except for a 40dp right
 * margin, and the close image is 15dp wide at full height.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrara.fiinote.category.CategoryBarLinearLayout;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class SearchCloseLayout {
	
	public static void apply(View root){
		//customize search close btn
		CategoryBarLinearLayout search_close_btn=(CategoryBarLinearLayout)root.findViewById( R.id.search_close_btn);
		// The cast requires the container's parent to be a FrameLayout; otherwise a
		// ClassCastException reaches the caller.
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)search_close_btn.getLayoutParams();
		params.width=ViewGroup.LayoutParams.MATCH_PARENT;
		params.height=ViewGroup.LayoutParams.MATCH_PARENT;
		params.rightMargin=(int)(40*AppSettings.density);
		search_close_btn.setLayoutParams(params);
		ImageView close=(ImageView)root.findViewById(R.id.close);
		ViewGroup.LayoutParams param=(ViewGroup.LayoutParams)close.getLayoutParams();
		// The int cast truncates: at density 2.625, 15dp gives 39.375 and becomes 39 px.
		param.width=(int)(15*AppSettings.density);
		param.height=ViewGroup.LayoutParams.MATCH_PARENT;
		close.setLayoutParams(param);
		
	}

}
