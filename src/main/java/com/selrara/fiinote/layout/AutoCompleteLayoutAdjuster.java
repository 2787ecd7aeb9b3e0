/*
 * Applies density-based paddings, heights and text sizes to the form_auto_complete layout and does
 * nothing for other layout ids. Each size is a dp value multiplied by AppSettings.density. Text
 * sizes are divided by scaledDensity, so the sp value passed in renders at that dp size regardless
 * of the font scale. Every id looked up must exist in the layout, since no null check is made.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.android.InstantAutoComplete;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

public final class AutoCompleteLayoutAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {
		if (layoutId == R.layout.form_auto_complete) {

			LinearLayout section_container = view.findViewById(R.id.form_auto_row1);
			// Vertical padding is twice the horizontal: 20 dp at top and bottom, 10 dp on the
			// sides.
			section_container.setPadding((int)(AppSettings.density * 10), (int)(AppSettings.density * 20), (int)(AppSettings.density * 10), (int)(AppSettings.density * 20));


			TextView caption = view.findViewById(R.id.form_auto_label3);
			caption.setTextSize(AppSettings.density * 14 / AppSettings.scaledDensity);


			EditText txt = view.findViewById(R.id.edit);
			txt.setTextSize(AppSettings.density * 16 / AppSettings.scaledDensity);

			TextView caption2 = view.findViewById(R.id.form_auto_label4);
			caption2.setPadding(0, (int)(AppSettings.density * 10), 0, 0);
			caption2.setTextSize(AppSettings.density * 14 / AppSettings.scaledDensity);

			// label2 gets the same top padding and size as label4; label1 gets left padding and a
			// larger 16 dp size instead.
			caption2 = view.findViewById(R.id.form_auto_label2);
			caption2.setPadding(0, (int)(AppSettings.density * 10), 0, 0);
			caption2.setTextSize(AppSettings.density * 14 / AppSettings.scaledDensity);

			caption2 = view.findViewById(R.id.form_auto_label1);
			caption2.setPadding((int)(AppSettings.density * 10), 0, 0, 0);
			caption2.setTextSize(AppSettings.density * 16 / AppSettings.scaledDensity);


			InstantAutoComplete actextview = view.findViewById(R.id.actextview);
			actextview.setTextSize(AppSettings.density * 16 / AppSettings.scaledDensity);

			ImageView imgview = view.findViewById(R.id.form_auto_icon1);
			int	paddingdp = (int)(AppSettings.density * 5);
			FileUtils.prepareIcon(imgview);
			imgview.setPadding(0, 0, paddingdp, 0);

			// The icon and label5 both get a 38 dp height so they line up in one row; density 3
			// gives 114 pixels.
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) imgview.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.height = (int)(AppSettings.density * 38);
			imgview.setLayoutParams(lparams);


			caption2  = view.findViewById(R.id.form_auto_label5);
			lparams = (LinearLayout.LayoutParams) caption2.getLayoutParams();
			// With zero width, the label's width comes only from its layout weight in the
			// LinearLayout.
			lparams.width = 0;
			lparams.height = (int)(AppSettings.density * 38);
			caption2.setLayoutParams(lparams);
			caption2.setTextSize(AppSettings.density * 13 / AppSettings.scaledDensity);
		}
	}
}
