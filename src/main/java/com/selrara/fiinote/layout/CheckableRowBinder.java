/*
 * Applies density-scaled padding, a top margin and fixed-dp text sizes to a form_checkable_row
 * view, and leaves views of any other layout untouched.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

public final class CheckableRowBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == R.layout.form_checkable_row) {

			LinearLayout root = (LinearLayout) view.findViewById(R.id.row_icon);
			// All four sides get 10 dp of padding, which is 20 px at density 2.
			root.setPadding((int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density));	
			
			{
				TextView TextViewById = (TextView) view.findViewById(R.id.check_row_label1);
				TextViewById.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

				CheckedTextView CheckedTextViewById = (CheckedTextView) view.findViewById(R.id.check_row_check1);
				// Only width, height and top margin are replaced; other fields of the existing
				// params, such as weight or gravity, keep their inflated values.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) CheckedTextViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				CheckedTextViewById.setLayoutParams(lp);
				CheckedTextViewById.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

			}
		}
	}
}
