/*
 * Resizes and restyles the views of the layout_bible_selector layout after inflation, and leaves
 * any other layout id alone. Every size is a base number times the shared AppSettings.scale,
 * truncated to whole pixels. This keeps the screen's proportions as scale changes. Text sizes are
 * also divided by scaledDensity. Each view is found by id and cast to a fixed class, so the root
 * passed in must come from that layout.
 */
package com.selrara.fiinote.layout;

import static com.selrara.fiinote.storage.AppSettings.scale;
import static com.selrara.fiinote.storage.AppSettings.scaledDensity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class EditorAltLayout implements ViewConfigurer {
	@Override
	public final void applyLayout(View root, int id) {
		if(id == R.layout.layout_bible_selector) {
			// Each block reads the view's current LayoutParams, edits them in place and sets them
			// back, which makes the view request a new layout. Each cast must match the parent's
			// container type, or it throws ClassCastException.
			LinearLayout ln=(LinearLayout)root.findViewById(R.id.layoutTitle);LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)ln.getLayoutParams();
			lp.width=-1;lp.height=(int) (47*scale);ln.setLayoutParams(lp);ImageView iv=(ImageView)root.findViewById(R.id.sp0);FileUtils.styleIcon(iv);
			// TextView.setTextSize(float) takes sp, which Android multiplies by scaledDensity, so
			// dividing here yields 16*scale pixels. For example, 16*1.5/3 = 8 sp, drawn at 24 px.
			lp=(LinearLayout.LayoutParams)iv.getLayoutParams();lp.width=(int) (49*scale);lp.height=-1;iv.setLayoutParams(lp);((TextView)root.findViewById(R.id.src_src)).setTextSize(16*scale/scaledDensity);
			iv=(ImageView)root.findViewById(R.id.sp1);FileUtils.styleIcon(iv);lp=(LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.width=(int) (49*scale);lp.height=-1;iv.setLayoutParams(lp);Editor e=(Editor)root.findViewById(R.id.editor);e.setPadding((int) (14*scale), 0,(int) (14*scale), 0);
			e.setTextSize(25*scale/scaledDensity);RelativeLayout rl=(RelativeLayout)root.findViewById(R.id.spacer);FrameLayout.LayoutParams lpp=(FrameLayout.LayoutParams)rl.getLayoutParams();
			lpp.width=-1;lpp.height=-2;lpp.topMargin=(int) (36*scale);rl.setLayoutParams(lpp);TextView tv=(TextView)root.findViewById(R.id.src_atop);RelativeLayout.LayoutParams llp=(RelativeLayout.LayoutParams)tv.getLayoutParams();
			llp.width=-2;llp.height=-2;llp.leftMargin=(int) (13*scale);llp.rightMargin=(int) (135*scale);tv.setLayoutParams(llp);tv.setTextSize(14*scale/scaledDensity);tv.setMinHeight((int) (38*scale));
			// This -135*scale left margin is the exact negative of the 135*scale right margin
			// given to src_atop above.
			tv=(TextView)root.findViewById(R.id.spread_inside);llp=(RelativeLayout.LayoutParams)tv.getLayoutParams();llp.width=-2;llp.height=-2;llp.leftMargin=(int) (-135*scale);
			tv.setLayoutParams(llp);tv.setTextSize(15*scale/scaledDensity);tv.setMinHeight((int) (38*scale));tv.setMinWidth((int) (60*scale));tv=(TextView)root.findViewById(R.id.spread);llp=(RelativeLayout.LayoutParams)tv.getLayoutParams();
			llp.width=-2;llp.height=-2;llp.leftMargin=(int) (5*scale);llp.rightMargin=(int) (10*scale);tv.setLayoutParams(llp);tv.setTextSize(15*scale/scaledDensity);tv.setMinHeight((int) (38*scale));tv.setMinWidth((int) (60*scale));
		}
	}
}
