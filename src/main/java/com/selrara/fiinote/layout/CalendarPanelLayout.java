/*
 * Sizes the views of one inflated calendar page layout, choosing between two sets of measurements
 * by the static CalendarActivity.isLandscape flag as it stands at call time. The search-close
 * sizing runs first and unguarded. The action-menu sizing and each branch's own view sizes then
 * run inside a try whose exceptions are discarded. Finally the page view is scrolled and the
 * navigation arrows sized, whatever happened in the try. Fixed sizes are dp values multiplied by
 * AppSettings.density and truncated to int.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.calendar.CalendarPageView;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class CalendarPanelLayout implements ViewConfigurer{

	@Override
	public final void applyLayout(View view, int resId) {
		// Only R.layout.layout_pageraddview is handled; any other resId leaves the view untouched.
		switch (resId) {
		case R.layout.layout_pageraddview:{
			new SearchCloseLayout();
			// Runs before the try, so a missing close button or a parent that is not a FrameLayout
			// throws out of applyLayout and every later step is skipped.
			SearchCloseLayout.apply(view);
			// Any exception in here, such as a ClassCastException from a parent of another layout
			// type or a NullPointerException from an absent id, is swallowed. The steps after the
			// failing one in the branch are skipped, but the scroll and arrow sizing below still
			// run.
			try{
				if(CalendarActivity.isLandscape){

					new CalendarWideLayout();
					new ActionMenuLayout();
					ActionMenuLayout.apply(view);
					RelativeLayout progress_horizontal=(RelativeLayout)view.findViewById(R.id.progress_horizontal);
					// This branch casts to LinearLayout.LayoutParams, so progress_horizontal must
					// sit in a LinearLayout. The narrow branch uses the base
					// ViewGroup.LayoutParams and accepts any parent. The 62dp height is 186 px at
					// density 3.
					LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)progress_horizontal.getLayoutParams();
					params.width=ViewGroup.LayoutParams.MATCH_PARENT;
					params.height=(int)(62*AppSettings.density);
					// setLayoutParams is called after editing so the view requests a new layout;
					// changing the params object alone does not trigger one.
					progress_horizontal.setLayoutParams(params);
					SimpleTextView progressTxt=(SimpleTextView)view.findViewById(R.id.progressTxt);
					ViewGroup.LayoutParams progressTxtParams=(ViewGroup.LayoutParams)progressTxt.getLayoutParams();
					progressTxtParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
					progressTxtParams.height=(int)(20*AppSettings.density);
					progressTxt.setLayoutParams(progressTxtParams);
					LinearLayout progress_circle=(LinearLayout)view.findViewById(R.id.progress_circular);
					RelativeLayout.LayoutParams params0=(RelativeLayout.LayoutParams) progress_circle.getLayoutParams();
					params0.width=ViewGroup.LayoutParams.MATCH_PARENT;
					params0.height=ViewGroup.LayoutParams.MATCH_PARENT;
					params0.bottomMargin=(int)(15*AppSettings.density);
					progress_circle.setLayoutParams(params0);
					ImageView expand=(ImageView)view.findViewById(R.id.screen);
					LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams)expand.getLayoutParams();
					// screen and radio get 53dp and dsfgre 45dp, which at density 2 become 106 and
					// 90 px.
					params2.width=(int)(53*AppSettings.density);
					params2.height=ViewGroup.LayoutParams.MATCH_PARENT;
					expand.setLayoutParams(params2);

					ImageView radio=(ImageView)view.findViewById(R.id.radio);
					LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)radio.getLayoutParams();
					params3.width=(int)(53*AppSettings.density);
					params3.height=ViewGroup.LayoutParams.MATCH_PARENT;
					radio.setLayoutParams(params3);

					ImageView more=(ImageView)view.findViewById(R.id.dsfgre);
					LinearLayout.LayoutParams params4=(LinearLayout.LayoutParams)more.getLayoutParams();
					params4.width=(int)(45*AppSettings.density);
					params4.height=ViewGroup.LayoutParams.MATCH_PARENT;
					more.setLayoutParams(params4);
					// Only the landscape branch gives dot3 a width, 13dp; the narrow branch leaves
					// its params as they are.
					View addbtn=(View)view.findViewById(R.id.dot3);
					ViewGroup.LayoutParams params6=(ViewGroup.LayoutParams)addbtn.getLayoutParams();
					params6.width=(int)(13*AppSettings.density);
					params6.height=ViewGroup.LayoutParams.MATCH_PARENT;
					addbtn.setLayoutParams(params6);
				}else{
					new CalendarNarrowLayout();
					new ActionMenuLayout();
					ActionMenuLayout.apply(view);
					RelativeLayout progress_horizontal=(RelativeLayout)view.findViewById(R.id.progress_horizontal);
					ViewGroup.LayoutParams params=(ViewGroup.LayoutParams)progress_horizontal.getLayoutParams();
					params.width=ViewGroup.LayoutParams.MATCH_PARENT;
					params.height=(int)(62*AppSettings.density);
					progress_horizontal.setLayoutParams(params);
					SimpleTextView progressTxt=(SimpleTextView)view.findViewById(R.id.progressTxt);
					ViewGroup.LayoutParams progressTxtParams=(ViewGroup.LayoutParams)progressTxt.getLayoutParams();
					progressTxtParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
					progressTxtParams.height=(int)(20*AppSettings.density);
					progressTxt.setLayoutParams(progressTxtParams);
					LinearLayout progress_circle=(LinearLayout)view.findViewById(R.id.progress_circular);
					RelativeLayout.LayoutParams params0=(RelativeLayout.LayoutParams) progress_circle.getLayoutParams();
					params0.width=ViewGroup.LayoutParams.MATCH_PARENT;
					params0.height=ViewGroup.LayoutParams.MATCH_PARENT;
					params0.bottomMargin=(int)(15*AppSettings.density);
					progress_circle.setLayoutParams(params0);
					ImageView expand=(ImageView)view.findViewById(R.id.screen);
					LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams)expand.getLayoutParams();
					params2.width=(int)(53*AppSettings.density);
					params2.height=ViewGroup.LayoutParams.MATCH_PARENT;
					expand.setLayoutParams(params2);

					ImageView radio=(ImageView)view.findViewById(R.id.radio);
					LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)radio.getLayoutParams();
					params3.width=(int)(53*AppSettings.density);
					params3.height=ViewGroup.LayoutParams.MATCH_PARENT;
					radio.setLayoutParams(params3);
					ImageView more=(ImageView)view.findViewById(R.id.dsfgre);
					LinearLayout.LayoutParams params4=(LinearLayout.LayoutParams)more.getLayoutParams();
					params4.width=(int)(45*AppSettings.density);
					params4.height=ViewGroup.LayoutParams.MATCH_PARENT;
					more.setLayoutParams(params4);
				}
			}catch(Exception e){

			}

			CalendarPageView parentPanel=(CalendarPageView)view.findViewById(R.id.parentPanel);
			// A positive scrollX shifts the content left, here by 5dp (15 px at density 3). This
			// runs after the try, so it happens even when the sizing above failed.
			parentPanel.scrollTo((int)(AppSettings.density*5), 0);
			ImageView gotoprev=(ImageView)view.findViewById(R.id.gotoprev);
			ViewGroup.LayoutParams gotoprevparam=(ViewGroup.LayoutParams)gotoprev.getLayoutParams();
			gotoprevparam.width=(int)(15*AppSettings.density);
			gotoprevparam.height=(int) (-10*AppSettings.density);
			gotoprev.setLayoutParams(gotoprevparam);
			// gotonext gets the same 15dp width as gotoprev, with its height set to 0.
			ImageView gotonext=(ImageView)view.findViewById(R.id.gotonext);
			ViewGroup.LayoutParams gotonextparam=(ViewGroup.LayoutParams)gotonext.getLayoutParams();
			gotonextparam.width=(int)(15*AppSettings.density);
			gotonextparam.height=0;
			gotonext.setLayoutParams(gotonextparam);
		}
		// The break sits outside the case block's braces but still ends the case, so control never
		// falls through.
		break;
		}
	}
}
