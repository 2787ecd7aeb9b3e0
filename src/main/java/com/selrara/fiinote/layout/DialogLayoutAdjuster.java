/*
 * Resizes the views of the settings dialog after it is inflated, using pixel values computed from
 * the scale factor in AppSettings. A caller passes the inflated root and the layout id to
 * applyLayout, and the switch picks the block for that id. That block looks up each view by id,
 * rewrites the width, height, margins or padding on the view's existing LayoutParams, and sets
 * text sizes. This file only reads scale and scaledDensity, so both must hold their final values
 * before applyLayout runs, and the layout must already be inflated so that every id resolves.
 */
package com.selrara.fiinote.layout;

import static com.selrara.fiinote.storage.AppSettings.scaledDensity;
import static com.selrara.fiinote.storage.AppSettings.scale;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Sizes the views of an inflated dialog layout in code. Every dimension and text size is derived
 * from the single scale factor, so they all grow or shrink together.
 */
public final class DialogLayoutAdjuster implements ViewConfigurer {
	/**
	 * Runs once per inflated dialog, and the id picks which set of views is resized; calling it
	 * again only writes the same values again.
	 */
	@Override
	public final void applyLayout(View resultView, int dialogId) {
		// Only R.layout.settings has a case, so any other id leaves the switch at once and the
		// view stays exactly as it was inflated.
		switch (dialogId) {
		case R.layout.settings:
                // findViewById returns null when an id is missing from the inflated tree, and
                // every lookup here uses its result straight away, so a layout missing any of
                // these ids fails with a NullPointerException.
                LinearLayout layout3 = (LinearLayout) resultView.findViewById(R.id.settings);
			LayoutParams layoutParams5 = layout3.getLayoutParams();
			// Fixed width of scale*186 (372 px at scale 2), while the height fills the parent.
			layoutParams5.width = (int) (scale * 186);
			// Across this method, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, while positive values
			// are pixel sizes derived from scale.
			layoutParams5.height = -1;
			// setLayoutParams is called after every edit so the view requests a new layout;
			// changing the fields of the params object alone does not ask for one.
			layout3.setLayoutParams(layoutParams5);
			((LinearLayout) resultView.findViewById(R.id.scrollView1)).setPadding((int) (scale * 10), (int) (scale * 10), (int) (scale * 5), 0);
			((TextView) resultView.findViewById(R.id.version)).setTextSize((scale * 13) / scaledDensity);
			Button button2 = (Button) resultView.findViewById(R.id.sok);
			// Each cast to LinearLayout.LayoutParams holds only while the view's direct parent is
			// a LinearLayout; with any other parent type, the cast throws ClassCastException.
			LayoutParams layoutParams = button2.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams).width = -2;
			((LinearLayout.LayoutParams) layoutParams).height = (int) (scale * 38);
			button2.setLayoutParams(layoutParams);
			// setTextSize takes sp, and the platform multiplies sp by the display's scaled
			// density. Dividing scale*13 by scaledDensity therefore gives scale*13 pixels when
			// scaledDensity matches that density; at scale 2 that is 26 px, the same as on every
			// other text view here.
			button2.setTextSize((scale * 13) / scaledDensity);
			Button button3 = (Button) resultView.findViewById(R.id.cancel);
			LayoutParams layoutParams2 = button3.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams2).width = -2;
			((LinearLayout.LayoutParams) layoutParams2).height = (int) (scale * 38);
			button3.setLayoutParams(layoutParams2);
			button3.setTextSize((scale * 13) / scaledDensity);

			LinearLayout layout = (LinearLayout) resultView.findViewById(R.id.status);
			// Top and bottom padding are 0, so the height of the row comes only from its children,
			// the scale*38 icon and the title.
			layout.setPadding((int) (scale * 10), 0, (int) (scale * 5), 0);

			ImageView imageView = (ImageView) resultView.findViewById(R.id.status_icon);
			// applyIconStyle runs before setPadding, so if it also sets padding, the right padding
			// of scale*5 set next is the value that remains.
			FileUtils.applyIconStyle(imageView);
			imageView.setPadding(0, 0, (int) (scale * 5), 0);
			// The (int) cast truncates instead of rounding: at scale 1.25, 38*1.25 = 47.5 becomes
			// 47 px, and 10*1.25 = 12.5 becomes 12 px.
			LayoutParams layoutParams7 = imageView.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams7).width = -2;
			((LinearLayout.LayoutParams) layoutParams7).height = (int) (scale * 38);
			imageView.setLayoutParams(layoutParams7);


			TextView textView = (TextView) resultView.findViewById(R.id.status_title);
			// A minimum height, not a fixed one, so a title that wraps onto more lines can grow
			// past scale*38, while a one-line title is still as tall as the scale*38 icons.
			textView.setMinHeight((int) (scale * 38));
			textView.setTextSize((scale * 13) / scaledDensity);

			View view = resultView.findViewById(R.id.spinner1);
			// Here the params are cast to LinearLayout.LayoutParams once, so the margins below can
			// be set without the repeated casts used for the other views.
			LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams8.width = -1;
			// The bar is scale*8 high with scale*10 above and below, so at scale 1 it takes
			// 28 px of vertical space.
			layoutParams8.height = (int) (scale * 8);
			// These are margins rather than padding, so the space lies outside the bar's own
			// bounds and does not change its scale*8 height.
			layoutParams8.topMargin = (int) (scale * 10);
			layoutParams8.bottomMargin = (int) (scale * 10);
			view.setLayoutParams(layoutParams8);

			// status_sticky is scale*30 high, shorter than the scale*38 rows, and fills the width;
			// no margins are set here, so any spacing around it comes from the inflated XML.
			CheckedTextView checkedTextView = (CheckedTextView) resultView.findViewById(R.id.status_sticky);
			LayoutParams layoutParams9 = checkedTextView.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams9).width = -1;
			((LinearLayout.LayoutParams) layoutParams9).height = (int) (scale * 30);
			checkedTextView.setLayoutParams(layoutParams9);
			checkedTextView.setTextSize((scale * 13) / scaledDensity);


			// The seek bar fills the width minus scale*10 on each side, which is 20 px per side at
			// scale 2; wrap-content leaves its height to the bar's own measurement.
			SeekBar seekBar = (SeekBar) resultView.findViewById(R.id.seekBar1);
			LayoutParams layoutParams10 = seekBar.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams10).width = -1;
			((LinearLayout.LayoutParams) layoutParams10).height = -2;
			((LinearLayout.LayoutParams) layoutParams10).leftMargin = (int) (scale * 10);
			((LinearLayout.LayoutParams) layoutParams10).rightMargin = (int) (scale * 10);
			seekBar.setLayoutParams(layoutParams10);

			TextView textView3 = (TextView) resultView.findViewById(R.id.status_rotation);
			LayoutParams layoutParams13 = textView3.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams13).width = -1;
			((LinearLayout.LayoutParams) layoutParams13).height = -2;
			((LinearLayout.LayoutParams) layoutParams13).topMargin = (int) (scale * 20);
			textView3.setLayoutParams(layoutParams13);
			textView3.setTextSize((scale * 13) / scaledDensity);

			Button button7 = (Button) resultView.findViewById(R.id.button_status_rotation);
			// A LinearLayout widens a zero-width child only through its layout_weight, so the
			// button's width comes from whatever weight the XML gives it. The height is fixed at
			// scale*38 to match the icons.
			LayoutParams layoutParams14 = button7.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams14).width =0;
			((LinearLayout.LayoutParams) layoutParams14).height = (int) (scale * 38);
			button7.setLayoutParams(layoutParams14);
			button7.setTextSize((scale * 13) / scaledDensity);

			TextView textView4 = (TextView) resultView.findViewById(R.id.shlocktitle);
			LayoutParams layoutParams15 = textView4.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams15).width = -1;
			((LinearLayout.LayoutParams) layoutParams15).height = -2;
			((LinearLayout.LayoutParams) layoutParams15).topMargin = (int) (scale * 20);
			textView4.setLayoutParams(layoutParams15);
			textView4.setTextSize((scale * 13) / scaledDensity);

			Button button9 = (Button) resultView.findViewById(R.id.direct);
			LayoutParams layoutParams17 = button9.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams17).width =0;
			((LinearLayout.LayoutParams) layoutParams17).height = (int) (scale * 38);
			button9.setLayoutParams(layoutParams17);
			button9.setTextSize((scale * 13) / scaledDensity);

			Button button = (Button) resultView.findViewById(R.id.default_activity_button);
			LayoutParams layoutParams18 = button.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams18).width =0;
			((LinearLayout.LayoutParams) layoutParams18).height = (int) (scale * 38);
			button.setLayoutParams(layoutParams18);
			button.setTextSize((scale * 13) / scaledDensity);
			// status_behavior has a wrap-content height, so it grows to fit its scale*38 icon and
			// title, plus a scale*10 top margin.
			LinearLayout layout2 = (LinearLayout) resultView.findViewById(R.id.status_behavior);
			LayoutParams layoutParams19 = layout2.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams19).width = -1;
			((LinearLayout.LayoutParams) layoutParams19).height = -2;
			((LinearLayout.LayoutParams) layoutParams19).topMargin = (int) (scale * 10);
			layout2.setLayoutParams(layoutParams19);

			ImageView imageView2 = (ImageView) resultView.findViewById(R.id.behavoir_icon);
			FileUtils.applyIconStyle(imageView2);
			imageView2.setPadding(0, 0, (int) (scale * 5), 0);
			LayoutParams layoutParams20 = imageView2.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams20).width = -2;
			((LinearLayout.LayoutParams) layoutParams20).height = (int) (scale * 38);
			imageView2.setLayoutParams(layoutParams20);

			// This title gets a fixed scale*38 height, unlike status_title and
			// number_answer_title, which only get a minimum. Text that wraps past that height gets
			// no extra room here.
			TextView textView5 = (TextView) resultView.findViewById(R.id.behavoir_title);
			LayoutParams layoutParams21 = textView5.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams21).width = 0;
			((LinearLayout.LayoutParams) layoutParams21).height = (int) (scale * 38);
			textView5.setLayoutParams(layoutParams21);
			textView5.setTextSize((scale * 13) / scaledDensity);
			TextView textView6 = (TextView) resultView.findViewById(R.id.number_status_title);
			LayoutParams layoutParams22 = textView6.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams22).width = -1;
			((LinearLayout.LayoutParams) layoutParams22).height = -2;
			((LinearLayout.LayoutParams) layoutParams22).topMargin = (int) (scale * 10);
			((LinearLayout.LayoutParams) layoutParams22).bottomMargin = (int) (scale * 10);
			textView6.setLayoutParams(layoutParams22);
			textView6.setTextSize((scale * 13) / scaledDensity);
			LinearLayout layout4 = (LinearLayout) resultView.findViewById(R.id.number_answer);
			LayoutParams layoutParams23 = layout4.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams23).width = -1;
			((LinearLayout.LayoutParams) layoutParams23).height = -2;
			((LinearLayout.LayoutParams) layoutParams23).topMargin = (int) (scale * 10);
			((LinearLayout.LayoutParams) layoutParams23).bottomMargin = (int) (scale * 10);
			layout4.setLayoutParams(layoutParams23);

			// Every icon goes through the same three steps in this order: applyIconStyle, then the
			// scale*5 right padding, then a wrap-content width with a scale*38 height.
			ImageView imageView3 = (ImageView) resultView.findViewById(R.id.number_answer_icon);
			FileUtils.applyIconStyle(imageView3);
			imageView3.setPadding(0, 0, (int) (scale * 5), 0);
			LayoutParams layoutParams24 = imageView3.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams24).width = -2;
			((LinearLayout.LayoutParams) layoutParams24).height = (int) (scale * 38);
			imageView3.setLayoutParams(layoutParams24);
			TextView textView7 = (TextView) resultView.findViewById(R.id.number_answer_title);
			// Same min-height rule as the status title: wrapped text may exceed scale*38.
			textView7.setMinHeight((int) (scale * 38));
			textView7.setTextSize((scale * 13) / scaledDensity);
			// The passcode, fingerprint, active_settings and settings_extra rows repeat the icon
			// and zero-width title pattern, each keeping icon and title at the same scale*38
			// height.
			ImageView imageView4 = (ImageView) resultView.findViewById(R.id.passcode_icon);
			FileUtils.applyIconStyle(imageView4);
			imageView4.setPadding(0, 0, (int) (scale * 5), 0);
			LayoutParams layoutParams25 = imageView4.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams25).width = -2;
			((LinearLayout.LayoutParams) layoutParams25).height = (int) (scale * 38);
			imageView4.setLayoutParams(layoutParams25);
			TextView textView8 = (TextView) resultView.findViewById(R.id.passcode_title);
			LayoutParams layoutParams26 = textView8.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams26).width = 0;
			((LinearLayout.LayoutParams) layoutParams26).height = (int) (scale * 38);
			textView8.setLayoutParams(layoutParams26);
			textView8.setTextSize((scale * 13) / scaledDensity);
			ImageView imageView5 = (ImageView) resultView.findViewById(R.id.fingerprint_icon);
			FileUtils.applyIconStyle(imageView5);
			imageView5.setPadding(0, 0, (int) (scale * 5), 0);
			LayoutParams layoutParams27 = imageView5.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams27).width = -2;
			((LinearLayout.LayoutParams) layoutParams27).height = (int) (scale * 38);
			imageView5.setLayoutParams(layoutParams27);
			TextView textView9 = (TextView) resultView.findViewById(R.id.fingerprint_title);
			LayoutParams layoutParams28 = textView9.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams28).width = 0;
			((LinearLayout.LayoutParams) layoutParams28).height = (int) (scale * 38);
			textView9.setLayoutParams(layoutParams28);
			textView9.setTextSize((scale * 13) / scaledDensity);
			ImageView imageView6 = (ImageView) resultView.findViewById(R.id.active_settings_icon);
			FileUtils.applyIconStyle(imageView6);
			imageView6.setPadding(0, 0, (int) (scale * 5), 0);
			LayoutParams layoutParams29 = imageView6.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams29).width = -2;
			((LinearLayout.LayoutParams) layoutParams29).height = (int) (scale * 38);
			imageView6.setLayoutParams(layoutParams29);
			TextView textView10 = (TextView) resultView.findViewById(R.id.active_settings_title);
			LayoutParams layoutParams30 = textView10.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams30).width = 0;
			((LinearLayout.LayoutParams) layoutParams30).height = (int) (scale * 38);
			textView10.setLayoutParams(layoutParams30);
			textView10.setTextSize((scale * 13) / scaledDensity);
			// The cast expects an ImageView at this id in the inflated layout.
			ImageView imageView7 = (ImageView) resultView.findViewById(R.id.settings_extra_icon);
			FileUtils.applyIconStyle(imageView7);
			imageView7.setPadding(0, 0, (int) (scale * 5), 0);
			LayoutParams layoutParams38 = imageView7.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams38).width = -2;
			((LinearLayout.LayoutParams) layoutParams38).height = (int) (scale * 38);
			imageView7.setLayoutParams(layoutParams38);
			TextView textView15 = (TextView) resultView.findViewById(R.id.settings_extra_title);
			LayoutParams layoutParams39 = textView15.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams39).width = 0;
			((LinearLayout.LayoutParams) layoutParams39).height = (int) (scale * 38);
			textView15.setLayoutParams(layoutParams39);
			textView15.setTextSize((scale * 13) / scaledDensity);
			// title_loc_res gets a scale*10 gap above it. Each slider title after it gets
			// scale*20, and its seek bar directly follows with only side margins.
			TextView textView11 = (TextView) resultView.findViewById(R.id.title_loc_res);
			LayoutParams layoutParams31 = textView11.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams31).width = -1;
			((LinearLayout.LayoutParams) layoutParams31).height = -2;
			((LinearLayout.LayoutParams) layoutParams31).topMargin = (int) (scale * 10);
			textView11.setLayoutParams(layoutParams31);
			textView11.setTextSize((scale * 13) / scaledDensity);
			TextView textView12 = (TextView) resultView.findViewById(R.id.view_title_resolution);
			LayoutParams layoutParams32 = textView12.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams32).width = -1;
			((LinearLayout.LayoutParams) layoutParams32).height = -2;
			((LinearLayout.LayoutParams) layoutParams32).topMargin = (int) (scale * 20);
			textView12.setLayoutParams(layoutParams32);
			textView12.setTextSize((scale * 13) / scaledDensity);
			SeekBar seekBar4 = (SeekBar) resultView.findViewById(R.id.seekresolution);
			LayoutParams layoutParams33 = seekBar4.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams33).width = -1;
			((LinearLayout.LayoutParams) layoutParams33).height = -2;
			((LinearLayout.LayoutParams) layoutParams33).leftMargin = (int) (scale * 10);
			((LinearLayout.LayoutParams) layoutParams33).rightMargin = (int) (scale * 10);
			seekBar4.setLayoutParams(layoutParams33);
			TextView textView13 = (TextView) resultView.findViewById(R.id.view_title_speed);
			LayoutParams layoutParams34 = textView13.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams34).width = -1;
			((LinearLayout.LayoutParams) layoutParams34).height = -2;
			((LinearLayout.LayoutParams) layoutParams34).topMargin = (int) (scale * 20);
			textView13.setLayoutParams(layoutParams34);
			textView13.setTextSize((scale * 13) / scaledDensity);
			SeekBar seekBar5 = (SeekBar) resultView.findViewById(R.id.seekspeed);
			LayoutParams layoutParams35 = seekBar5.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams35).width = -1;
			((LinearLayout.LayoutParams) layoutParams35).height = -2;
			((LinearLayout.LayoutParams) layoutParams35).leftMargin = (int) (scale * 10);
			((LinearLayout.LayoutParams) layoutParams35).rightMargin = (int) (scale * 10);
			seekBar5.setLayoutParams(layoutParams35);
			TextView textView14 = (TextView) resultView.findViewById(R.id.view_title_allowance);
			LayoutParams layoutParams36 = textView14.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams36).width = -1;
			((LinearLayout.LayoutParams) layoutParams36).height = -2;
			((LinearLayout.LayoutParams) layoutParams36).topMargin = (int) (scale * 20);
			textView14.setLayoutParams(layoutParams36);
			textView14.setTextSize((scale * 13) / scaledDensity);
			// This is the last slider. Like the others it sets no top or bottom margin, so it sits
			// directly under its scale*20-spaced title.
			SeekBar seekBar6 = (SeekBar) resultView.findViewById(R.id.seekallowance);
			LayoutParams layoutParams37 = seekBar6.getLayoutParams();
			((LinearLayout.LayoutParams) layoutParams37).width = -1;
			((LinearLayout.LayoutParams) layoutParams37).height = -2;
			((LinearLayout.LayoutParams) layoutParams37).leftMargin = (int) (scale * 10);
			((LinearLayout.LayoutParams) layoutParams37).rightMargin = (int) (scale * 10);
			seekBar6.setLayoutParams(layoutParams37);
			// The break ends the settings case; with this as the only case it changes nothing
			// today, but without it a case added below would also run for the settings layout.
			break;
		}
	}
}
