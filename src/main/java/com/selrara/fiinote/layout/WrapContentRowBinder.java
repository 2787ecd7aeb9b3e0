/*
 * Sets 10 dp padding on all sides of the section root in an option_check_dialog view. It then
 * gives the heading 16 dp text with a 10 dp gap below, and stretches the check item across the
 * parent with a 5 dp gap below. Other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class WrapContentRowBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == R.layout.option_check_dialog) {

			LinearLayout root = (LinearLayout) view.findViewById(R.id.section_root);
			root.setPadding((int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density));	
			
			{

				TextView TextViewById = (TextView) view.findViewById(R.id.option_row_label1);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) TextViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (10f * AppSettings.density);
				TextViewById.setLayoutParams(lp);
				TextViewById.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				// The check item's text size is not changed; only its width, height and bottom
				// margin are replaced in the existing LinearLayout params.
				CheckedTextView CheckedTextViewById = (CheckedTextView) view.findViewById(R.id.wrap_content);
				lp = (LinearLayout.LayoutParams) CheckedTextViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (5f * AppSettings.density);
				CheckedTextViewById.setLayoutParams(lp);

			}
		}
	}
	
}
