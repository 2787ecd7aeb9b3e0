/*
 * Resizes the views of the account panel layout in place so that its dimensions follow
 * AppSettings.scale. Each margin, padding, fixed height and fixed width is a base number
 * multiplied by scale and truncated to int, and each text size is set so it ends up as a base size
 * times scale. The single method applyLayout does all the work when it is given the inflated view
 * and the id of the layout it came from. It reads the static fields AppSettings.scale and
 * AppSettings.scaledDensity at call time, so both must be set before it runs.
 */
package com.selrara.fiinote.layout;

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
import com.wallet.univer.R;

/**
 * Scales the views of one side panel layout by the app's display scale.
 */
public final class AlertDialogConfigurer implements ViewConfigurer {

	/**
	 * Looks up each child by id, changes its existing LayoutParams and writes them back. The casts
	 * to LinearLayout.LayoutParams work only while those children sit in a LinearLayout, and an id
	 * missing from the view makes findViewById return null and the next call throw.
	 */
	@Override
	public final void applyLayout(View view, int layout) {
		// Any other layout id returns without touching the view.
		if (layout == R.layout.account_panel) {
			ScrollView sv = (ScrollView) view.findViewById(R.id.panel_scroll);
			ViewGroup.LayoutParams lp = sv.getLayoutParams();
			// At scale 1.5 this fixed width is 186 * 1.5 = 279 px; the int cast drops any
			// fractional pixel.
			lp.width = (int) (AppSettings.scale * 186);
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Setting the params back requests a new layout; changing fields on the params object
			// alone does not.
			sv.setLayoutParams(lp);

			LinearLayout ll = (LinearLayout) view.findViewById(R.id.panel_content);
			// Padding order is left, top, right, bottom, so the right inset is half the others: at
			// scale 2 that gives 20, 20, 10, 20.
			ll.setPadding((int) (AppSettings.scale * 10), (int) (AppSettings.scale * 10), (int) (AppSettings.scale * 5), (int) (AppSettings.scale * 10));
			TextView tv = (TextView) view.findViewById(R.id.panel_heading);
			// setTextSize(float) reads its value as sp and multiplies it by the scaled density.
			// Dividing by AppSettings.scaledDensity first leaves about 13 * scale pixels when that
			// field matches the display's density; every text size below uses this formula.
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			tv = (TextView) view.findViewById(R.id.check_update_label);
			tv.setPadding(0, (int) (AppSettings.scale * 5), 0, (int) (AppSettings.scale * 5));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.topMargin = (int) (AppSettings.scale * 5);
			tv.setLayoutParams(params);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			RectTextViewGroup rectTextViewGroup = (RectTextViewGroup) view.findViewById(R.id.account_rect_group);
			params = (LinearLayout.LayoutParams) rectTextViewGroup.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.topMargin = (int) (5 * AppSettings.scale);
			rectTextViewGroup.setLayoutParams(params);

			View v = view.findViewById(R.id.account_divider1);
			params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// Both dividers are 8 units thick with 10-unit gaps above and below; at scale 1.25
			// that is 10 px thick with 12 px margins (12.5 truncated).
			params.height = (int) (8 * AppSettings.scale);
			params.topMargin = (int) (10 * AppSettings.scale);
			params.bottomMargin = (int) (10 * AppSettings.scale);
			v.setLayoutParams(params);

			Button button = (Button) view.findViewById(R.id.account_button);
			params = (LinearLayout.LayoutParams) button.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			button.setLayoutParams(params);
			button.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			tv = (TextView) view.findViewById(R.id.sign_in_text);
			params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.topMargin = (int) (12 * AppSettings.scale);
			tv.setLayoutParams(params);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			button = (Button) view.findViewById(R.id.sign_in_button);
			params = (LinearLayout.LayoutParams) button.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.topMargin = (int) (5 * AppSettings.scale);
			button.setLayoutParams(params);
			button.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			// Keeps this WRAP_CONTENT button at least 130 units wide even when its text is short.
			button.setMinWidth((int) (130 * AppSettings.scale));

			tv = (TextView) view.findViewById(R.id.account_info);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
			tv = (TextView) view.findViewById(R.id.account_label);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			ImageView iv = (ImageView) view.findViewById(R.id.auto_refresh_icon);
			FileUtils.setupImageView(iv);
			iv.setPadding(0, 0, (int) (5 * AppSettings.scale), 0);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			iv.setLayoutParams(params);
			tv = (TextView) view.findViewById(R.id.auto_refresh_label);
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			button = (Button) view.findViewById(R.id.account_action_button);
			params = (LinearLayout.LayoutParams) button.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.scale);
			params.rightMargin = (int) (5 * AppSettings.scale);
			button.setLayoutParams(params);
			// Caps the width at 83 units, while WRAP_CONTENT still lets the button be narrower for
			// short text.
			button.setMaxWidth((int) (83 * AppSettings.scale));
			button.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);

			v = view.findViewById(R.id.account_divider2);
			params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = (int) (8 * AppSettings.scale);
			params.topMargin = (int) (10 * AppSettings.scale);
			params.bottomMargin = (int) (10 * AppSettings.scale);
			v.setLayoutParams(params);

			tv = (TextView) view.findViewById(R.id.action_mode_bar);
			// Only the text size changes here, so this view keeps the size and margins from its
			// XML.
			tv.setTextSize(13 * AppSettings.scale / AppSettings.scaledDensity);
		}
	}
}
