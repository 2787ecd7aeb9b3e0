/*
 * Sizes the pen panel after it is inflated, working down it in order: a preview frame, a seekbar,
 * three PenViewContainer rows of six PenViews each, two ColorViewContainers and a text view. Each
 * row container gets 166dp by 40dp with 8dp side margins. Each pen inside a row is passed to
 * FileUtils.apply before its own params are set to width 0 and height 40dp. Nothing is caught, so
 * a missing id or an unexpected parent layout type throws and stops the remaining steps.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.colorpicker.ColorViewContainer;
import com.selrara.fiinote.colorpicker.PenView;
import com.selrara.fiinote.colorpicker.PenViewContainer;
import com.selrara.fiinote.colorpicker.SizeSeekbar;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class PenPanelLayout implements ViewConfigurer{

	@Override
	public final void applyLayout(View view, int resId) {
		switch (resId) {
		// Only the commonview_colorpenpanel layout is handled; any other resId returns without
		// changes.
		case R.layout.commonview_colorpenpanel:{
			FrameLayout preview=(FrameLayout)view.findViewById(R.id.colorPenPreview_arrowContainer);
			// 3dp padding on every side inside a 166 by 40dp frame leaves 160 by 34dp for content.
			// At density 2 that is 320 by 68 px inside 332 by 80 px.
			preview.setPadding((int)(AppSettings.density*3), (int)(AppSettings.density*3), (int)(AppSettings.density*3), (int)(AppSettings.density*3));
			LinearLayout.LayoutParams prevpa=(LinearLayout.LayoutParams)preview.getLayoutParams();
			prevpa.width=(int)(AppSettings.density*166);
			prevpa.height=(int)(AppSettings.density*40);
			// Only a left margin here, giving 174dp of horizontal space, against 182dp for the
			// seekbar and rows below, which also get an 8dp right margin.
			prevpa.leftMargin=(int)(AppSettings.density*8);
			preview.setLayoutParams(prevpa);
			SizeSeekbar ss=(SizeSeekbar)view.findViewById(R.id.alpha_seekbar);
			// 14dp horizontal padding leaves 166 - 28 = 138dp between the seekbar's paddings, and
			// its top and bottom padding are set to 0.
			ss.setPadding((int)(14*AppSettings.density), 0,  (int)(14*AppSettings.density), 0);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)ss.getLayoutParams();
			params.width=(int)(AppSettings.density*166);
			params.height=(int)(AppSettings.density*40);
			params.leftMargin=(int)(AppSettings.density*8);
			params.rightMargin=(int)(AppSettings.density*8);
			ss.setLayoutParams(params);
			PenViewContainer penRoot=(PenViewContainer)view.findViewById(R.id.pen_container1);
			// The cast to LinearLayout.LayoutParams requires each row container's parent to be a
			// LinearLayout. With its margins, each row takes 8 + 166 + 8 = 182dp across.
			LinearLayout.LayoutParams params0=(LinearLayout.LayoutParams)penRoot.getLayoutParams();
			params0.width=(int)(AppSettings.density*166);
			params0.height=(int)(AppSettings.density*40);
			params0.leftMargin=(int)(AppSettings.density*8);
			params0.rightMargin=(int)(AppSettings.density*8);
			penRoot.setLayoutParams(params0);
			// Each pen goes through FileUtils.apply before its params are read and changed, and
			// the same sequence repeats for all eighteen pens.
			PenView pen1=(PenView)view.findViewById(R.id.pen1);FileUtils.apply(pen1);
			ViewGroup.LayoutParams params1=(ViewGroup.LayoutParams)pen1.getLayoutParams();
			// Width 0 gives the pen no width of its own, while the 40dp height matches its row.
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen1.setLayoutParams(params1);
			PenView pen2=(PenView)view.findViewById(R.id.pen2);FileUtils.apply(pen2);
			// params1 is reused as a variable, but each pen's own params object is fetched before
			// editing, so no two pens share one.
			params1=(ViewGroup.LayoutParams)pen2.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen2.setLayoutParams(params1);
			PenView pen3=(PenView)view.findViewById(R.id.pen3);FileUtils.apply(pen3);
			params1=(ViewGroup.LayoutParams)pen3.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen3.setLayoutParams(params1);
			PenView pen4=(PenView)view.findViewById(R.id.pen4);FileUtils.apply(pen4);
			params1=(ViewGroup.LayoutParams)pen4.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen4.setLayoutParams(params1);
			PenView pen5=(PenView)view.findViewById(R.id.pen5);FileUtils.apply(pen5);
			params1=(ViewGroup.LayoutParams)pen5.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen5.setLayoutParams(params1);
			PenView pen6=(PenView)view.findViewById(R.id.pen6);FileUtils.apply(pen6);
			params1=(ViewGroup.LayoutParams)pen6.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen6.setLayoutParams(params1);
			PenViewContainer pen2Root=(PenViewContainer)view.findViewById(R.id.pen_container2);
			// params0 is reassigned to the second row's own params before editing, so the values
			// already applied to the first row stay as they are.
			params0=(LinearLayout.LayoutParams)pen2Root.getLayoutParams();
			params0.width=(int)(AppSettings.density*166);
			params0.height=(int)(AppSettings.density*40);
			params0.leftMargin=(int)(AppSettings.density*8);
			params0.rightMargin=(int)(AppSettings.density*8);
			pen2Root.setLayoutParams(params0);
			PenView pen7=(PenView)view.findViewById(R.id.pen7);FileUtils.apply(pen7);
			params1=(ViewGroup.LayoutParams)pen7.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen7.setLayoutParams(params1);
			PenView pen8=(PenView)view.findViewById(R.id.pen8);FileUtils.apply(pen8);
			params1=(ViewGroup.LayoutParams)pen8.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen8.setLayoutParams(params1);
			PenView pen9=(PenView)view.findViewById(R.id.pen9);FileUtils.apply(pen9);
			params1=(ViewGroup.LayoutParams)pen9.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen9.setLayoutParams(params1);
			PenView pen10=(PenView)view.findViewById(R.id.pen10);FileUtils.apply(pen10);
			params1=(ViewGroup.LayoutParams)pen10.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen10.setLayoutParams(params1);
			PenView pen11=(PenView)view.findViewById(R.id.pen11);FileUtils.apply(pen11);
			params1=(ViewGroup.LayoutParams)pen11.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen11.setLayoutParams(params1);
			PenView pen12=(PenView)view.findViewById(R.id.pen12);FileUtils.apply(pen12);
			params1=(ViewGroup.LayoutParams)pen12.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			pen12.setLayoutParams(params1);
			PenViewContainer pen3Root=(PenViewContainer)view.findViewById(R.id.pen_container3);
			params0=(LinearLayout.LayoutParams)pen3Root.getLayoutParams();
			params0.width=(int)(AppSettings.density*166);
			params0.height=(int)(AppSettings.density*40);
			params0.leftMargin=(int)(AppSettings.density*8);
			params0.rightMargin=(int)(AppSettings.density*8);
			pen3Root.setLayoutParams(params0);
			// The third row is made of p1 to p5 plus dot3, six pens like the first two rows.
			PenView p1=(PenView)view.findViewById(R.id.p1);FileUtils.apply(p1);
			params1=(ViewGroup.LayoutParams)p1.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			p1.setLayoutParams(params1);
			PenView p2=(PenView)view.findViewById(R.id.p2);FileUtils.apply(p2);
			params1=(ViewGroup.LayoutParams)p2.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			p2.setLayoutParams(params1);
			PenView p3=(PenView)view.findViewById(R.id.p3);FileUtils.apply(p3);
			params1=(ViewGroup.LayoutParams)p3.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			p3.setLayoutParams(params1);
			PenView p4=(PenView)view.findViewById(R.id.p4);FileUtils.apply(p4);
			params1=(ViewGroup.LayoutParams)p4.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			p4.setLayoutParams(params1);
			PenView p5=(PenView)view.findViewById(R.id.p5);FileUtils.apply(p5);
			params1=(ViewGroup.LayoutParams)p5.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			p5.setLayoutParams(params1);
			PenView dot3=(PenView)view.findViewById(R.id.dot3);FileUtils.apply(dot3);
			params1=(ViewGroup.LayoutParams)dot3.getLayoutParams();
			params1.width=0;
			params1.height=(int)(AppSettings.density*40);
			dot3.setLayoutParams(params1);
			ColorViewContainer cvc0=(ColorViewContainer)view.findViewById(androidx.fragment.R.id.start);
			// Only left padding, 4dp; the other three sides are set to 0.
			cvc0.setPadding((int)(4*AppSettings.density), 0, 0, 0);
			
			LinearLayout.LayoutParams cvc0p=(LinearLayout.LayoutParams)cvc0.getLayoutParams();
			// Each ColorViewContainer is 176dp wide with a 3dp left margin, 179dp in total against
			// the 182dp of a pen row.
			cvc0p.width=(int)(AppSettings.density*176);
			cvc0p.height=(int)(AppSettings.density*40);
			cvc0p.leftMargin=(int)(3*AppSettings.density);
			cvc0.setLayoutParams(cvc0p);
			ColorViewContainer cvc1=(ColorViewContainer)view.findViewById(R.id.submenuarrow);
			cvc1.setPadding((int)(4*AppSettings.density), 0, 0, 0);
			
			LinearLayout.LayoutParams cvc1p=(LinearLayout.LayoutParams)cvc1.getLayoutParams();
			cvc1p.width=(int)(AppSettings.density*176);
			cvc1p.height=(int)(AppSettings.density*40);
			cvc1p.leftMargin=(int)(3*AppSettings.density);
			cvc1.setLayoutParams(cvc1p);
			TextView coltext=(TextView)view.findViewById(R.id.textSpacerNoTitle);
			coltext.setPadding((int)(9*AppSettings.density), (int)(9*AppSettings.density), (int)(9*AppSettings.density), (int)(9*AppSettings.density));
			// setTextSize(float) reads sp, so 12 * density / scaledDensity renders at 12dp
			// regardless of font scale when AppSettings.scaledDensity matches the display. Density
			// 3 and scaledDensity 3.6 give 10 sp, which is 36 px.
			coltext.setTextSize(12f *AppSettings.density/AppSettings.scaledDensity);
		}
		break;
		}
	}

}
