/*
 * Sizes the dialog title row when the layout is dialog_title. The title text and its button both
 * get a 38 dp height. The text takes its width from its layout weight (width 0), while the button
 * wraps its content with a 60 dp minimum width. Text sizes are converted so 16 and 13 render as dp
 * sizes regardless of the font scale.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

public final class ButtonRowAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {
		if (layoutId == R.layout.dialog_title) {
			TextView txt = view.findViewById(R.id.title_text);
			txt.setPadding((int)(AppSettings.density * 5), (int)(AppSettings.density * 5), (int)(AppSettings.density * 5), (int)(AppSettings.density * 5));
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) txt.getLayoutParams();
			lparams.width = 0;
			lparams.height = (int)(AppSettings.density * 38);
			txt.setLayoutParams(lparams);
			txt.setTextSize(AppSettings.density * 16 / AppSettings.scaledDensity);

			Button btn = view.findViewById(R.id.title_button);
			lparams = (LinearLayout.LayoutParams) btn.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.height = (int)(AppSettings.density * 38);
			btn.setLayoutParams(lparams);
			btn.setTextSize(AppSettings.density * 13 / AppSettings.scaledDensity);
			btn.setMinWidth((int)(AppSettings.density * 60));
		}
	}
}
