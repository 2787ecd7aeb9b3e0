/*
 * Resizes the views of the prompt dialog layout in place so that its dimensions follow
 * AppSettings.scale. Sizes, margins and paddings are base numbers multiplied by scale and
 * truncated to int, and text sizes are divided by AppSettings.scaledDensity so they come out near
 * base size times scale. Most of the body repeats one row pattern: an icon with a right-hand gap,
 * then a zero-width label, both 38 units high. Dividers and section blocks share one 8-unit height
 * with 10-unit gaps, and the three lower buttons share a 130-unit minimum width. applyLayout must
 * run after the layout is inflated and after both AppSettings fields are set, because it reads
 * them on every call.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.RectTextViewGroup;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

/**
 * Scales the views of one side panel layout by the app's display scale.
 */
public final class PromptDialogConfigurer implements ViewConfigurer {

	/**
	 * Fetches each child by id, edits its current LayoutParams and writes them back. Every cast to
	 * LinearLayout.LayoutParams assumes the child's parent is a LinearLayout, and an id absent
	 * from the view leads to a NullPointerException.
	 */
	@Override
	public final void applyLayout(View view, int layout) {
		// For any other layout id the method returns and leaves the view as it is.
		if (layout == R.layout.prompt_dialog) {
			ScrollView sv = (ScrollView) view.findViewById(R.id.prompt_scroll1);
			ViewGroup.LayoutParams lp = sv.getLayoutParams();
			// 186 units is the same panel width the account panel uses; at scale 1.5 it is 279 px.
			lp.width = (int) (AppSettings.scale * 186);
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			sv.setLayoutParams(lp);

			LinearLayout ll = (LinearLayout) view.findViewById(R.id.prompt_row1);
			// Padding is left, top, right, bottom, so the right side gets half the inset: at scale
			// 2 that gives 20, 20, 10, 20.
			ll.setPadding((int) (AppSettings.scale * 10), (int) (AppSettings.scale * 10), (int) (AppSettings.scale * 5), (int) (AppSettings.scale * 10));
			TextView tv = (TextView) view.findViewById(R.id.prompt_label2);
			// setTextSize(float) treats the value as sp and multiplies it by the scaled density.
			// Dividing by AppSettings.scaledDensity offsets that, giving about 13 * scale pixels
			// when the field matches the display.
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			RectTextViewGroup rectTextViewGroup = (RectTextViewGroup) view.findViewById(R.id.prompt_rect_group);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rectTextViewGroup.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.topMargin = (int) (5 * AppSettings.scale);
			rectTextViewGroup.setLayoutParams(params);

			View v = view.findViewById(R.id.prompt_divider2);
			params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// At scale 1.25 this divider is 10 px thick with 12 px above and below, because 12.5
			// is truncated.
			params.height = (int) (8 * AppSettings.scale);
			params.topMargin = (int) (10 * AppSettings.scale);
			params.bottomMargin = (int) (10 * AppSettings.scale);
			v.setLayoutParams(params);

			tv = (TextView) view.findViewById(R.id.prompt_label3);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			tv = (TextView) view.findViewById(R.id.prompt_label4);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			ImageView iv = (ImageView) view.findViewById(R.id.prompt_icon4);
			FileUtils.setupImageView(iv);
			// The icon's gap comes from its own right padding rather than a margin, so it is 5
			// units inside the icon's bounds; at scale 2 that is 10 px.
			iv.setPadding(0, 0, (int) (5 * AppSettings.scale), 0);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// The icon and the label configured right after it get the same 38-unit height so the
			// row's items are equally tall.
			params.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(params);
			tv = (TextView) view.findViewById(R.id.prompt_label10);
			params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			// With width 0 the label takes horizontal space only through a layout weight, if its
			// XML gives it one.
			params.width = 0;
			params.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(params);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			iv = (ImageView) view.findViewById(R.id.prompt_icon1);
			FileUtils.setupImageView(iv);
			iv.setPadding(0, 0, (int) (5 * AppSettings.scale), 0);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(params);
			tv = (TextView) view.findViewById(R.id.prompt_label6);
			params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.width = 0;
			params.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(params);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			iv = (ImageView) view.findViewById(R.id.prompt_icon3);
			FileUtils.setupImageView(iv);
			iv.setPadding(0, 0, (int) (5 * AppSettings.scale), 0);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(params);
			tv = (TextView) view.findViewById(R.id.prompt_label8);
			params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.width = 0;
			params.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(params);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			v = view.findViewById(R.id.section_block2);
			params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// This block uses the same 8-unit height and 10-unit gaps as the dividers, so sections
			// are spaced evenly.
			params.height = (int) (8 * AppSettings.scale);
			params.topMargin = (int) (10 * AppSettings.scale);
			params.bottomMargin = (int) (10 * AppSettings.scale);
			v.setLayoutParams(params);

			tv = (TextView) view.findViewById(R.id.section_caption);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			iv = (ImageView) view.findViewById(R.id.prompt_icon2);
			FileUtils.setupImageView(iv);
			iv.setPadding(0, 0, (int) (5 * AppSettings.scale), 0);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(params);
			tv = (TextView) view.findViewById(R.id.prompt_label7);
			params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.width = 0;
			params.height = (int) (38 * AppSettings.scale);
			tv.setLayoutParams(params);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			Button button = (Button) view.findViewById(R.id.prompt_button4);
			params = (LinearLayout.LayoutParams) button.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			// Unlike the icon rows, this button gets a 5-unit gap above it; its height is still
			// the shared 38 units.
			params.topMargin = (int) (5 * AppSettings.scale);
			button.setLayoutParams(params);
			button.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			v = view.findViewById(R.id.section_block1);
			params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = (int) (8 * AppSettings.scale);
			params.topMargin = (int) (10 * AppSettings.scale);
			params.bottomMargin = (int) (10 * AppSettings.scale);
			v.setLayoutParams(params);

			tv = (TextView) view.findViewById(R.id.prompt_label5);
			params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// At scale 1.5 this 8-unit top margin is 12 px.
			params.topMargin = (int) (8 * AppSettings.scale);
			tv.setLayoutParams(params);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			tv = (TextView) view.findViewById(R.id.prompt_label1);
			params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.topMargin = (int) (12 * AppSettings.scale);
			tv.setLayoutParams(params);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			button = (Button) view.findViewById(R.id.prompt_button2);
			params = (LinearLayout.LayoutParams) button.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// This is the one button here whose height is WRAP_CONTENT, so its height follows its
			// text size rather than the 38-unit value.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.topMargin = (int) (5 * AppSettings.scale);
			button.setLayoutParams(params);
			button.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			// Each of the three buttons below gets the same 130-unit minimum width, so short
			// captions still give equal widths.
			button.setMinWidth((int) (130 * AppSettings.scale));

			button = (Button) view.findViewById(R.id.prompt_button1);
			params = (LinearLayout.LayoutParams) button.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			// A 20-unit top margin (30 px at scale 1.5) sets this button further apart from the
			// button above it.
			params.topMargin = (int) (20 * AppSettings.scale);
			button.setLayoutParams(params);
			button.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			button.setMinWidth((int) (130 * AppSettings.scale));

			button = (Button) view.findViewById(R.id.prompt_button3);
			params = (LinearLayout.LayoutParams) button.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			// A bottom margin of 5 units keeps this button off the divider that follows.
			params.bottomMargin = (int) (5 * AppSettings.scale);
			button.setLayoutParams(params);
			button.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			button.setMinWidth((int) (130 * AppSettings.scale));

			v = view.findViewById(R.id.prompt_divider1);
			params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = (int) (8 * AppSettings.scale);
			params.topMargin = (int) (10 * AppSettings.scale);
			params.bottomMargin = (int) (10 * AppSettings.scale);
			v.setLayoutParams(params);

			tv = (TextView) view.findViewById(R.id.prompt_label9);
			// Uses 12 instead of 13 as its base size, so at scale 2 this label ends up about 24
			// px, against 26 px for the other text.
			tv.setTextSize(12 * AppSettings.scale / AppSettings.scaledDensity);
		}
	}
}
