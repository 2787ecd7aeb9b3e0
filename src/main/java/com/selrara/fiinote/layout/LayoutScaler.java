/*
 * Resizes and restyles the widgets of one inflated layout so that its margins, paddings, heights
 * and text sizes follow the screen density stored in AppSettings. applyLayout acts only for the
 * right-hand menu layout: it finds each widget by id, changes its existing layout params in place,
 * and writes them back. Every dimension is a dp constant multiplied by AppSettings.density and
 * truncated to whole pixels. Every text size is divided by AppSettings.scaledDensity, so the text
 * keeps a fixed physical size whatever font scale the user has chosen. Density values must be set
 * before the call, because they are read on each use.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

/**
 * Stateless implementation of ViewConfigurer; the only inputs are the view passed in and the
 * static AppSettings densities.
 */
public final class LayoutScaler implements ViewConfigurer {
	@Override
	public final void applyLayout(View view,int resId) {
		// Any other layout id falls through and leaves the view untouched. Every id looked up
		// below must exist in this layout, because findViewById returns null for a missing id and
		// the next call would throw.
		if(resId == R.layout.menu_right){
			ScrollView sw = (ScrollView)view.findViewById(R.id.hMenuRightScroll);
			// The scroll view's params are used only as the base ViewGroup type, so this step
			// works under any parent, unlike the LinearLayout casts further down.
			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams)sw.getLayoutParams();
			// The int cast truncates rather than rounds, e.g. density 1.5 gives 186 × 1.5 = 279
			// px, while 5 × 1.5 = 7.5 becomes 7 px.
			params.width = (int) (186 * AppSettings.density);
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Changing the params object alone does not request a new layout; setLayoutParams
			// does, so each block below ends with this call.
			sw.setLayoutParams(params);
			
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.hMenuRightRootLayout);
			// Sets padding of 10 dp on the left and top, 5 dp on the right and none at the bottom.
			layout.setPadding((int)(10 * AppSettings.density),(int)(10 * AppSettings.density),(int)(5 * AppSettings.density),0);
			
			TextView tv =(TextView)view.findViewById(R.id.hMenuRighttextSize);
			// setTextSize(float) takes scaled pixels, which the system multiplies by
			// scaledDensity, so dividing by it cancels the font scale. Example: density 2.0 and
			// scaledDensity 2.6 give 26 / 2.6 = 10 sp, which is drawn as 10 × 2.6 = 26 px, or 13
			// dp.
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			((RadioButton)view.findViewById(R.id.hMenuRightuiFontType)).setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			((RadioButton)view.findViewById(R.id.hMenuRightfontType)).setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			// tv and params are reused for each widget in turn; each block fetches fresh params
			// from its own widget before changing them.
			tv =(TextView)view.findViewById(R.id.hMenuRightstyleTitle);
			// The casts to LinearLayout.LayoutParams below need this widget's parent to be a
			// LinearLayout; any other parent type makes the cast throw ClassCastException.
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).leftMargin = (int)(45 * AppSettings.density);
			tv.setLayoutParams(params);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Divider view: a full-width strip 8 dp tall with 10 dp of space above it.
			View vw = (View)view.findViewById(R.id.hMenuRightstyleLine);
			params = (ViewGroup.LayoutParams)vw.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = (int)(8 * AppSettings.density);
			((LinearLayout.LayoutParams)params).topMargin = (int)(10 * AppSettings.density);
			vw.setLayoutParams(params);
			
			// The color title is a LinearLayout row itself, sized here by its outer margins only,
			// 20 dp above and 15 dp below.
			layout = (LinearLayout)view.findViewById(R.id.hMenuRightcolorTitle);
			params = (ViewGroup.LayoutParams)layout.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).topMargin = (int)(20 * AppSettings.density);
			((LinearLayout.LayoutParams)params).bottomMargin = (int)(15 * AppSettings.density);
			layout.setLayoutParams(params);
			
			tv =(TextView)view.findViewById(R.id.hMenuRightbrushColor);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Seek bars are inset 10 dp from both sides; only their bottom margins vary, with 5 dp
			// here and 15 dp for the two line-weight bars.
			SeekBar sb = (SeekBar)view.findViewById(R.id.hMenuRightbrushAlpha);
			params = (ViewGroup.LayoutParams)sb.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).leftMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).rightMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).bottomMargin = (int)(5 * AppSettings.density);
			sb.setLayoutParams(params);
			
			tv =(TextView)view.findViewById(R.id.hMenuRightbrushSize);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			sb = (SeekBar)view.findViewById(R.id.hMenuRightbrushWeight);
			params = (ViewGroup.LayoutParams)sb.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).leftMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).rightMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).bottomMargin = (int)(5 * AppSettings.density);
			sb.setLayoutParams(params);
			
			// Only a fixed 30 dp height is set here; this text view's text size keeps whatever
			// value it already has.
			tv = (TextView)view.findViewById(R.id.hMenuRightbrushLimit);
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = (int)(30 * AppSettings.density);
			tv.setLayoutParams(params);
			
			
			// Same inset as the brush seek bars, but with a 15 dp bottom margin.
			sb = (SeekBar)view.findViewById(R.id.hMenuRightlineWeight);
			params = (ViewGroup.LayoutParams)sb.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).leftMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).rightMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).bottomMargin = (int)(15 * AppSettings.density);
			sb.setLayoutParams(params);
			
			tv =(TextView)view.findViewById(R.id.hMenuRightlineWeightInfo);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// This seek bar is sized the same way as the line-weight bar above it.
			sb = (SeekBar)view.findViewById(R.id.hMenuRightlineWeightInfoSeek);
			params = (ViewGroup.LayoutParams)sb.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).leftMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).rightMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).bottomMargin = (int)(15 * AppSettings.density);
			sb.setLayoutParams(params);
			
			tv =(TextView)view.findViewById(R.id.hMenuRightbg);
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).topMargin = (int)(10 * AppSettings.density);
			tv.setLayoutParams(params);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			tv =(TextView)view.findViewById(R.id.hMenuRightcolorInfo);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// No bottom margin is set for this bar, so its existing value is kept.
			sb = (SeekBar)view.findViewById(R.id.hMenuRightbgSeek);
			params = (ViewGroup.LayoutParams)sb.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).leftMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).rightMargin = (int)(10 * AppSettings.density);
			sb.setLayoutParams(params);
			
			// Each of the four option rows below pairs an image with a text view, both 38 dp tall
			// so the two line up.
			ImageView img = (ImageView)view.findViewById(R.id.hMenuRightbg1);
			FileUtils.styleImage(img);
			// Padding is set after the styleImage call, so 5 dp of right padding is what remains
			// if that call also sets padding.
			img.setPadding(0, 0,(int)(5 * AppSettings.density),0);
			params = (ViewGroup.LayoutParams)img.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			img.setLayoutParams(params);
			
			
			tv = (TextView)view.findViewById(R.id.hMenuRightbg11);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			tv = (TextView)view.findViewById(R.id.hMenuRightcolorTag);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			((RadioButton)view.findViewById(R.id.hMenuRightpenStyle_all)).setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			((RadioButton)view.findViewById(R.id.hMenuRightpenStyle_pen)).setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			((RadioButton)view.findViewById(R.id.hMenuRightpenStyle_ink)).setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			((RadioButton)view.findViewById(R.id.hMenuRightpenStyle_line)).setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);

			
			// Second image-and-text row, built like the background row: image padded 5 dp on the
			// right, 38 dp tall, natural width.
			img = (ImageView)view.findViewById(R.id.hMenuRightbackLeft1);
			FileUtils.styleImage(img);
			img.setPadding(0, 0,(int)(5 * AppSettings.density),0);
			params = (ViewGroup.LayoutParams)img.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			img.setLayoutParams(params);
			
			
			// A width of 0 leaves the horizontal size to any layout weight on the view; without a
			// weight in its LinearLayout parent the text would get no width.
			tv = (TextView)view.findViewById(R.id.hMenuRightbackLeft);
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = 0;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			tv.setLayoutParams(params);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Third image-and-text row, with the same image sizing as the rows above.
			img = (ImageView)view.findViewById(R.id.hMenuRightbackRight1);
			FileUtils.styleImage(img);
			img.setPadding(0, 0,(int)(5 * AppSettings.density),0);
			params = (ViewGroup.LayoutParams)img.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			img.setLayoutParams(params);
			
			
			// Text view of the third row, with zero width like the other row labels.
			tv = (TextView)view.findViewById(R.id.hMenuRightbackRight);
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = 0;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			tv.setLayoutParams(params);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Fourth image-and-text row, with the same sizing pattern.
			img = (ImageView)view.findViewById(R.id.hMenuRightbackLeftHv1);
			FileUtils.styleImage(img);
			img.setPadding(0, 0,(int)(5 * AppSettings.density),0);
			params = (ViewGroup.LayoutParams)img.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			img.setLayoutParams(params);
			
			
			// Label of the fourth row: 38 dp tall, zero width, 13 dp text.
			tv = (TextView)view.findViewById(R.id.hMenuRightbackLeftHv);
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = 0;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			tv.setLayoutParams(params);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Fifth image-and-text row, sized like the others.
			img = (ImageView)view.findViewById(R.id.hMenuRightbackRightHv1);
			FileUtils.styleImage(img);
			img.setPadding(0, 0,(int)(5 * AppSettings.density),0);
			params = (ViewGroup.LayoutParams)img.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			img.setLayoutParams(params);
			
			// Label of the fifth row, matching the other labels.
			tv = (TextView)view.findViewById(R.id.hMenuRightbackRightHv);
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = 0;
			((LinearLayout.LayoutParams)params).height = (int)((38) * AppSettings.density);
			tv.setLayoutParams(params);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Second divider: the same 8 dp strip, but with 10 dp of space both above and below
			// it.
			vw = (View)view.findViewById(R.id.hMenuRightstyleLine1);
			params = (ViewGroup.LayoutParams)vw.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = (int)(8 * AppSettings.density);
			((LinearLayout.LayoutParams)params).topMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).bottomMargin = (int)(10 * AppSettings.density);
			vw.setLayoutParams(params);
			
			// This label wraps its content in both directions instead of filling the width.
			tv = (TextView)view.findViewById(R.id.hMenuRightshowMenu);
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).topMargin = (int)(10 * AppSettings.density);
			tv.setLayoutParams(params);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Full-width label with 10 dp of space above it.
			tv = (TextView)view.findViewById(R.id.hMenuRightgpl);
			params = (ViewGroup.LayoutParams)tv.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).topMargin = (int)(10 * AppSettings.density);
			tv.setLayoutParams(params);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Buttons keep their natural width but get a fixed 38 dp height, the same as the image
			// rows, plus the 13 dp text size.
			Button btn = (Button)view.findViewById(R.id.hMenuRighttoogleBtn);
			params = (ViewGroup.LayoutParams)btn.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).height = (int)(38 * AppSettings.density);
			btn.setLayoutParams(params);
			btn.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// Third divider, spaced like the second one.
			vw = (View)view.findViewById(R.id.hMenuRightstyleLine14);
			params = (ViewGroup.LayoutParams)vw.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)params).height = (int)(8 * AppSettings.density);
			((LinearLayout.LayoutParams)params).topMargin = (int)(10 * AppSettings.density);
			((LinearLayout.LayoutParams)params).bottomMargin = (int)(10 * AppSettings.density);
			vw.setLayoutParams(params);
			
			// Second button, sized like the first.
			btn = (Button)view.findViewById(R.id.hMenuRightshareBtn);
			params = (ViewGroup.LayoutParams)btn.getLayoutParams();
			((LinearLayout.LayoutParams)params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)params).height = (int)(38 * AppSettings.density);
			btn.setLayoutParams(params);
			btn.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
			
			// The last widget gets only a text size change; its layout params are left as they
			// were.
			tv = (TextView)view.findViewById(R.id.hMenuRightbpl);
			tv.setTextSize((13 * AppSettings.density)/AppSettings.scaledDensity);
		}
	}
}
