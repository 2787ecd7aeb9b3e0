/*
 * Sizes the form_icon_rows layout: an outer padding, then five icon-and-label pairs that each get
 * the same treatment, plus a last label that gets only its text size. Each icon is passed to
 * FileUtils.prepareIcon and then given 5 dp right padding, a wrapped width and a 38 dp height.
 * Each paired label gets zero width and the same 38 dp height, so the pair shares one row height.
 * Nothing happens for any other layout id.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

public final class IconRowLayoutAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {
		if (layoutId == R.layout.form_icon_rows) {
			// Example: density 2.5 gives 25 pixels of padding on all four sides of the root.
			int paddingdp =(int)(AppSettings.density * 10);
			view.findViewById(R.id.row_icon).setPadding(paddingdp, paddingdp, paddingdp, paddingdp);

			// The pairs are handled in the order icon5/label6, icon4/label5, icon3/label4,
			// icon2/label3, icon1/label2, so each icon id is matched with the label numbered one
			// higher.
			ImageView image = view.findViewById(R.id.icon_row_icon5);
			FileUtils.prepareIcon(image);
			// paddingdp switches here from the 10 dp root padding to the 5 dp gap between an icon
			// and its label.
			paddingdp = (int)(AppSettings.density * 5);
			image.setPadding(0, 0, paddingdp, 0);
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) image.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.height = (int)(AppSettings.density * 38);
			image.setLayoutParams(lparams);

			TextView text = view.findViewById(R.id.icon_row_label6);
			lparams = (LinearLayout.LayoutParams) text.getLayoutParams();
			// Zero width makes the label take its width from its layout weight in the
			// LinearLayout.
			lparams.width = 0;
			lparams.height = (int)(AppSettings.density * 38);
			text.setLayoutParams(lparams);
			// 13 dp text: with density 2 and scaledDensity 2 this passes 13 sp, which setTextSize
			// renders as 26 pixels.
			text.setTextSize(AppSettings.density * 13 / AppSettings.scaledDensity);

			// Only this row container is indented, by a 25 dp left margin, and its parent must be
			// a LinearLayout for the cast.
			LinearLayout container = view.findViewById(R.id.icon_row_row1);
			lparams = (LinearLayout.LayoutParams) container.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.leftMargin = (int)(AppSettings.density * 25);
			container.setLayoutParams(lparams);


			image = view.findViewById(R.id.icon_row_icon4);
			FileUtils.prepareIcon(image);
			paddingdp = (int)(AppSettings.density * 5);
			image.setPadding(0, 0, paddingdp, 0);
			lparams = (LinearLayout.LayoutParams) image.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.height = (int)(AppSettings.density * 38);
			image.setLayoutParams(lparams);

			text = view.findViewById(R.id.icon_row_label5);
			lparams = (LinearLayout.LayoutParams) text.getLayoutParams();
			lparams.width = 0;
			lparams.height = (int)(AppSettings.density * 38);
			text.setLayoutParams(lparams);
			text.setTextSize(AppSettings.density * 13 / AppSettings.scaledDensity);

			image = view.findViewById(R.id.icon_row_icon3);
			FileUtils.prepareIcon(image);
			paddingdp = (int)(AppSettings.density * 5);
			image.setPadding(0, 0, paddingdp, 0);
			lparams = (LinearLayout.LayoutParams) image.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.height = (int)(AppSettings.density * 38);
			image.setLayoutParams(lparams);

			text = view.findViewById(R.id.icon_row_label4);
			lparams = (LinearLayout.LayoutParams) text.getLayoutParams();
			lparams.width = 0;
			lparams.height = (int)(AppSettings.density * 38);
			text.setLayoutParams(lparams);
			text.setTextSize(AppSettings.density * 13 / AppSettings.scaledDensity);

			image = view.findViewById(R.id.icon_row_icon2);
			FileUtils.prepareIcon(image);
			paddingdp = (int)(AppSettings.density * 5);
			image.setPadding(0, 0, paddingdp, 0);
			lparams = (LinearLayout.LayoutParams) image.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.height = (int)(AppSettings.density * 38);
			image.setLayoutParams(lparams);

			text = view.findViewById(R.id.icon_row_label3);
			lparams = (LinearLayout.LayoutParams) text.getLayoutParams();
			lparams.width = 0;
			lparams.height = (int)(AppSettings.density * 38);
			text.setLayoutParams(lparams);
			text.setTextSize(AppSettings.density * 13 / AppSettings.scaledDensity);

			image = view.findViewById(R.id.icon_row_icon1);
			FileUtils.prepareIcon(image);
			paddingdp = (int)(AppSettings.density * 5);
			image.setPadding(0, 0, paddingdp, 0);
			lparams = (LinearLayout.LayoutParams) image.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.height = (int)(AppSettings.density * 38);
			image.setLayoutParams(lparams);

			text = view.findViewById(R.id.icon_row_label2);
			lparams = (LinearLayout.LayoutParams) text.getLayoutParams();
			lparams.width = 0;
			lparams.height = (int)(AppSettings.density * 38);
			text.setLayoutParams(lparams);
			text.setTextSize(AppSettings.density * 13 / AppSettings.scaledDensity);

			// label1 has no icon partner, so only its text size is set.
			text = view.findViewById(R.id.icon_row_label1);
			text.setTextSize(AppSettings.density * 13 / AppSettings.scaledDensity);
		}
	}
}
