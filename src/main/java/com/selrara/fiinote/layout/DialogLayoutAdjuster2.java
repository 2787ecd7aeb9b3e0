/*
 * Resizes the widgets of the alarm editor layout in place, scaling fixed base sizes by the static
 * AppSettings.scale and dividing text sizes by AppSettings.scaledDensity. applyLayout changes
 * nothing for any other layout ID. It looks up each view by ID in a fixed sequence, edits the
 * view's existing LayoutParams, padding, minimum size or text size, and writes the params back.
 * Both AppSettings values are read on every use, so they must hold their final values before the
 * call. Each ID must resolve to a view of the cast type inside a LinearLayout, or the call throws
 * partway and leaves the dialog partly resized.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Holds no fields, so the same instance can be reused for any number of calls; all sizing input
 * comes from the root view and the static AppSettings values.
 */
public final class DialogLayoutAdjuster2 implements ViewConfigurer {
	// Sizes the dialog's widgets by the screen scale; text sizes are also divided by the font scale.
	@Override
	public final void applyLayout(View rootView, int layoutID) {
		// Every other layout ID falls through this test and returns without touching the view
		// tree.
		if(layoutID == R.layout.alarm_editor) {
			// The scroll view gets a fixed width of 240 * scale pixels and fills its parent's
			// height. The (int) cast truncates toward zero, so at scale 1.333 the width is 319.92,
			// stored as 319.
			ScrollView sv = (ScrollView) rootView.findViewById(R.id.alarm_scroll1);
			ViewGroup.LayoutParams lp = sv.getLayoutParams();
			lp.width  = (int) (240 * AppSettings.scale);
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Handing the edited params back through setLayoutParams makes the view request a new
			// layout pass; changing the fields alone would not trigger one.
			sv.setLayoutParams(lp);
			
			// l is declared as View so the one variable can hold this LinearLayout, the
			// FrameLayout and the plain divider views below; each explicit cast still checks the
			// real type at run time.
			View l = (LinearLayout)rootView.findViewById(R.id.alarm_row1);
			// Padding is left 10, top 10, right 5 and bottom 0, each times scale; at scale 2 that
			// is 20, 20, 10 and 0 pixels.
			l.setPadding((int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(5 * AppSettings.scale), 0);
			
			TextView tv = (TextView)rootView.findViewById(R.id.alarm_label17);
			// setTextSize(float) takes sp, which Android multiplies by the system font scale.
			// Dividing by AppSettings.scaledDensity cancels that out when the two match. At scale 2
			// and fontScale 1.25 the size is 13 * 2 / 1.25 = 20.8 sp.
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Casting the params to LinearLayout.LayoutParams assumes the frame's parent is a
			// LinearLayout; any other parent throws ClassCastException here and at every later
			// cast of the same kind.
			l = (FrameLayout)rootView.findViewById(R.id.alarm_frame1);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = (int) (48 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label12);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// The divider is fetched without a cast, so any View type works; it is 8 * scale
			// pixels tall with a 10 * scale gap beneath it.
			l = rootView.findViewById(R.id.alarm_divider1);
			llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = (int) (8 * AppSettings.scale);
			llp.bottomMargin = (int) (10 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			// These buttons wrap their text in width but never shrink below 60 * scale, and are 38
			// * scale tall; at scale 2 that is at least 120 pixels wide and 76 pixels high.
			Button btn = (Button)rootView.findViewById(R.id.alarm_button1);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			btn.setMinWidth((int) (60 * AppSettings.scale));
			
			btn = (Button)rootView.findViewById(R.id.btn2);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			btn.setMinWidth((int) (60 * AppSettings.scale));
			
			// Unlike the two buttons above, this one gets no minimum width, so a short caption
			// gives a narrower button.
			btn = (Button)rootView.findViewById(R.id.add);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Only the text size changes here; width and height stay as the XML defines them.
			tv = (TextView)rootView.findViewById(R.id.all);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Labels in the form rows share a fixed width of 80 * scale, so the inputs that follow
			// them start at the same x position in every row.
			tv = (TextView)rootView.findViewById(R.id.alarm_label1);
			llp = (LinearLayout.LayoutParams)tv.getLayoutParams();
			llp.width  = (int) (80 * AppSettings.scale);
			llp.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(llp);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// This field gets a minimum height rather than a fixed height, so it can grow taller
			// than 38 * scale when its text needs more lines.
			EditText et = (EditText)rootView.findViewById(R.id.title_text);
			et.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			et.setMinHeight((int) (38 * AppSettings.scale));
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label2);
			llp = (LinearLayout.LayoutParams)tv.getLayoutParams();
			llp.width  = (int) (80 * AppSettings.scale);
			llp.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(llp);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Inside a LinearLayout a width of 0 gives the view only the share of spare space its
			// layout_weight allots, so the field stretches to fill what the label and buttons
			// leave; with a weight of 0 it would have no width.
			et = (EditText)rootView.findViewById(R.id.action_bar_root);
			llp = (LinearLayout.LayoutParams)et.getLayoutParams();
			llp.width  = 0;
			llp.height = (int) (38 * AppSettings.scale);
			et.setLayoutParams(llp);
			et.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label3);
			llp = (LinearLayout.LayoutParams)tv.getLayoutParams();
			llp.width  = (int) (80 * AppSettings.scale);
			llp.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(llp);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			et = (EditText)rootView.findViewById(R.id.action_bar_title);
			llp = (LinearLayout.LayoutParams)et.getLayoutParams();
			llp.width  = 0;
			llp.height = (int) (38 * AppSettings.scale);
			et.setLayoutParams(llp);
			et.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label4);
			llp = (LinearLayout.LayoutParams)tv.getLayoutParams();
			llp.width  = (int) (80 * AppSettings.scale);
			llp.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(llp);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			et = (EditText)rootView.findViewById(R.id.alarm_input1);
			llp = (LinearLayout.LayoutParams)et.getLayoutParams();
			llp.width  = 0;
			llp.height = (int) (38 * AppSettings.scale);
			et.setLayoutParams(llp);
			et.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Both buttons after the input wrap their text and match the 38 * scale row height so
			// they line up with the field.
			btn = (Button)rootView.findViewById(R.id.action_bar_spinner);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			btn = (Button)rootView.findViewById(R.id.action_bar_container);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// This row fills the width and wraps its height around the 38 * scale children, with
			// an 8 * scale gap above it.
			l = (LinearLayout)rootView.findViewById(R.id.alarm_row6);
			llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int) (8 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			// The padding and params are set after FileUtils.prepareIcon runs, so the values below
			// replace any padding, width or height that call sets. The 5 * scale right padding
			// spaces the icon from the next view.
			ImageView iv = (ImageView)rootView.findViewById(R.id.alarm_icon4);
			FileUtils.prepareIcon(iv);
			iv.setPadding(0, 0, (int)(5 * AppSettings.scale), 0);
			llp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(llp);
			
			// The text beside each icon only gets a text size; its size and position come from the
			// XML.
			tv = (TextView)rootView.findViewById(R.id.alarm_label11);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			iv = (ImageView)rootView.findViewById(R.id.alarm_icon3);
			FileUtils.prepareIcon(iv);
			iv.setPadding(0, 0, (int)(5 * AppSettings.scale), 0);
			llp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(llp);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label10);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			iv = (ImageView)rootView.findViewById(R.id.alarm_icon2);
			FileUtils.prepareIcon(iv);
			iv.setPadding(0, 0, (int)(5 * AppSettings.scale), 0);
			llp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(llp);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label9);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			iv = (ImageView)rootView.findViewById(R.id.alarm_icon1);
			FileUtils.prepareIcon(iv);
			iv.setPadding(0, 0, (int)(5 * AppSettings.scale), 0);
			llp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(llp);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label8);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Uses the same 8 * scale top margin as row 6, keeping the spacing between these two
			// rows equal.
			l = (LinearLayout)rootView.findViewById(R.id.alarm_row7);
			llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int) (8 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			// Same label, zero-width input and wrap-width button pattern as the earlier rows, so
			// this row's columns line up with theirs.
			tv = (TextView)rootView.findViewById(R.id.alarm_label5);
			llp = (LinearLayout.LayoutParams)tv.getLayoutParams();
			llp.width  = (int) (80 * AppSettings.scale);
			llp.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(llp);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			et = (EditText)rootView.findViewById(R.id.action_bar_subtitle);
			llp = (LinearLayout.LayoutParams)et.getLayoutParams();
			llp.width  = 0;
			llp.height = (int) (38 * AppSettings.scale);
			et.setLayoutParams(llp);
			et.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			btn = (Button)rootView.findViewById(R.id.alarm_button3);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Two fixed 80 * scale labels placed back to back take 160 * scale of the row before
			// the input gets its weighted share.
			tv = (TextView)rootView.findViewById(R.id.alarm_label6);
			llp = (LinearLayout.LayoutParams)tv.getLayoutParams();
			llp.width  = (int) (80 * AppSettings.scale);
			llp.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(llp);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label7);
			llp = (LinearLayout.LayoutParams)tv.getLayoutParams();
			llp.width  = (int) (80 * AppSettings.scale);
			llp.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(llp);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			et = (EditText)rootView.findViewById(R.id.alarm_input2);
			llp = (LinearLayout.LayoutParams)et.getLayoutParams();
			llp.width  = 0;
			llp.height = (int) (38 * AppSettings.scale);
			et.setLayoutParams(llp);
			et.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			btn = (Button)rootView.findViewById(R.id.alarm_button2);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Rows 2, 3 and 5 get a 10 * scale top margin, slightly more than the 8 * scale of
			// rows 6 and 7.
			l = (LinearLayout)rootView.findViewById(R.id.alarm_row2);
			llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int) (10 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			iv = (ImageView)rootView.findViewById(R.id.alarm_icon5);
			FileUtils.prepareIcon(iv);
			iv.setPadding(0, 0, (int)(5 * AppSettings.scale), 0);
			llp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(llp);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label15);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			l = (LinearLayout)rootView.findViewById(R.id.alarm_row3);
			llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int) (10 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			iv = (ImageView)rootView.findViewById(R.id.alarm_icon6);
			FileUtils.prepareIcon(iv);
			iv.setPadding(0, 0, (int)(5 * AppSettings.scale), 0);
			llp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(llp);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label16);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Row 5 is resized before row 4; the order of these calls does not change the result
			// because each call edits only its own view's params.
			l = (LinearLayout)rootView.findViewById(R.id.alarm_row5);
			llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int) (10 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			iv = (ImageView)rootView.findViewById(R.id.alarm_icon7);
			FileUtils.prepareIcon(iv);
			iv.setPadding(0, 0, (int)(5 * AppSettings.scale), 0);
			llp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(llp);
			
			tv = (TextView)rootView.findViewById(R.id.alarm_label18);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Row 4 has the largest top margin, 20 * scale, which sets it further apart from the
			// rows above.
			l = (LinearLayout)rootView.findViewById(R.id.alarm_row4);
			llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int) (20 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			// Both buttons in row 4 use width 0, so their widths come from their layout weights,
			// splitting the spare width between them.
			btn = (Button)rootView.findViewById(R.id.btn0);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = 0;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			btn = (Button)rootView.findViewById(R.id.search_button);
			llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			llp.width  = 0;
			llp.height = (int) (38 * AppSettings.scale);
			btn.setLayoutParams(llp);
			btn.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// The second divider has a 10 * scale margin on both sides, unlike the first, which
			// only has one below.
			l = rootView.findViewById(R.id.alarm_divider2);
			llp = (LinearLayout.LayoutParams)l.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = (int) (8 * AppSettings.scale);
			llp.topMargin = (int) (10 * AppSettings.scale);
			llp.bottomMargin = (int) (10 * AppSettings.scale);
			l.setLayoutParams(llp);
			
			// Text size only, as with the other labels that keep their XML layout.
			tv = (TextView)rootView.findViewById(R.id.alarm_label13);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			
			// Full width with wrapped height lets a long text break across lines instead of being
			// clipped, and the 10 * scale top margin spaces it from the label above.
			tv = (TextView)rootView.findViewById(R.id.alarm_label14);
			llp = (LinearLayout.LayoutParams)tv.getLayoutParams();
			llp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.topMargin    = (int)(10* AppSettings.scale);
			tv.setLayoutParams(llp);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
		}
	}
}
