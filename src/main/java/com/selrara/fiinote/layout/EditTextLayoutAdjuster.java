/*
 * Adjusts the form_edit_text layout for screen density and leaves other layouts untouched. The
 * root gets 10 dp padding on three sides, and the two edit fields get 16 dp text. The two labels
 * are stretched to full width at a fixed 38 dp height. Text sizes are divided by scaledDensity so
 * the sp value passed renders at the dp size.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class EditTextLayoutAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {
		if (layoutId == R.layout.form_edit_text) {
			LinearLayout section_container = view.findViewById(R.id.section_root);
			section_container.setPadding((int)(AppSettings.density * 10), (int)(AppSettings.density * 10), (int)(AppSettings.density * 10), 0);

			EditText EditTextSection = view.findViewById(R.id.SHIFT);
			EditTextSection.setTextSize(AppSettings.density * 16 / AppSettings.scaledDensity);

			EditText EditTextPage = view.findViewById(R.id.username_field);
			// The cast and the margin fields require the field's parent to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) EditTextPage.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			// Vertical spacing comes from this 10 dp top margin, label2's 5 dp top margin and
			// label1's 5 dp bottom margin.
			lp.topMargin = (int)(AppSettings.density * 10);
			EditTextPage.setLayoutParams(lp);
			EditTextPage.setTextSize(AppSettings.density * 16 / AppSettings.scaledDensity);

			TextView caption2 = view.findViewById(R.id.form_text_label2);
			lp = (LinearLayout.LayoutParams) caption2.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = (int)(AppSettings.density * 38);
			lp.topMargin = (int)(AppSettings.density * 5);
			caption2.setLayoutParams(lp);
			caption2.setTextSize(AppSettings.density * 14 / AppSettings.scaledDensity);

			TextView caption3 = view.findViewById(R.id.form_text_label1);
			lp = (LinearLayout.LayoutParams) caption3.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = (int)(AppSettings.density * 38);
			lp.bottomMargin = (int)(AppSettings.density * 5);
			caption3.setLayoutParams(lp);
			caption3.setTextSize(AppSettings.density * 14 / AppSettings.scaledDensity);


		}
	}
}
