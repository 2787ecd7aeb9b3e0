/*
 * Sets density-scaled padding, a fixed-width leading label and dp-based text sizes on a
 * form_edit_row view; nothing happens for other layout ids.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

public final class EditRowBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == R.layout.form_edit_row) {

			LinearLayout root = (LinearLayout) view.findViewById(R.id.row_root);
			// The sides get 15 dp and the top 10 dp; at density 3 that is 45 px and 30 px, with
			// any fraction truncated to whole pixels.
			root.setPadding((int) (15f * AppSettings.density), (int) (10f * AppSettings.density), (int) (15f * AppSettings.density), 0);	

			{
				TextView TextViewById = (TextView) view.findViewById(R.id.edit_row_label1);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) TextViewById.getLayoutParams();
				// A fixed 80 dp width, 160 px at density 2, replaces any width from the layout
				// file, so the label's width no longer depends on its text.
				lp.width = (int) (80f * AppSettings.density);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				TextViewById.setLayoutParams(lp);
				TextViewById.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				EditText EditTextById = (EditText) view.findViewById(R.id.title_text);
				EditTextById.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				TextView TextViewById2 = (TextView) view.findViewById(R.id.edit_row_label3);
				TextViewById2.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				// This label gets 14 dp text and 10 dp margins above and below. The other three
				// views use 16 dp text, and two of them keep their inflated layout params.
				TextView TextViewById3 = (TextView) view.findViewById(R.id.edit_row_label2);
				lp = (LinearLayout.LayoutParams) TextViewById3.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				lp.bottomMargin = (int) (10f * AppSettings.density);
				TextViewById3.setLayoutParams(lp);
				TextViewById3.setTextSize(14f * AppSettings.density / AppSettings.scaledDensity);

			}
		}
	}
}
