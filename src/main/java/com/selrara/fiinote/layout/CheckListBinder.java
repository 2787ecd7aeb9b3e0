/*
 * Scales the padding, margins and text sizes of a form_check_list view by the screen density held
 * in AppSettings. applyLayout returns at once for any other layout id, so it can be handed every
 * inflated view. For a match it looks up each child by id, edits that child's existing
 * LinearLayout.LayoutParams in place and passes them back, and sets text sizes that stay fixed in
 * dp.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

public final class CheckListBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == R.layout.form_check_list) {

			LinearLayout root = (LinearLayout) view.findViewById(R.id.row_icon);
			// Each value is in dp, converted to pixels and truncated by the int cast: at density
			// 1.5, 10 dp gives 15 px; at 2.625 it gives 26.25, kept as 26.
			root.setPadding((int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density));

			{

				TextView TextViewById = (TextView) view.findViewById(R.id.check_list_label1);
				// setTextSize(float) takes sp, which the system multiplies by scaledDensity.
				// Dividing by scaledDensity first leaves 13 × density px, so the user's font-scale
				// setting has no effect. With density 2 and scaledDensity 2.4, 13 × 2 / 2.4 ≈
				// 10.83 sp, which renders as 26 px.
				TextViewById.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);
				TextViewById.setCompoundDrawablePadding((int) (AppSettings.density * 3f));
				
				TextView TextViewById2 = (TextView) view.findViewById(R.id.check_list_label2);
				// The cast needs the label's parent to be a LinearLayout, or it throws
				// ClassCastException. If the id is not in the view, findViewById returns null and
				// the next call throws NullPointerException.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) TextViewById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (5f * AppSettings.density);
				// Writing the fields alone doesn't trigger a new layout pass; setLayoutParams
				// does.
				TextViewById2.setLayoutParams(lp);
				TextViewById2.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

				CheckedTextView CheckedTextViewById = (CheckedTextView) view.findViewById(R.id.check_list_check1);
				lp = (LinearLayout.LayoutParams) CheckedTextViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (5f * AppSettings.density);
				CheckedTextViewById.setLayoutParams(lp);
				CheckedTextViewById.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

				CheckedTextView CheckedTextViewById2 = (CheckedTextView) view.findViewById(R.id.check_list_check2);
				lp = (LinearLayout.LayoutParams) CheckedTextViewById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (5f * AppSettings.density);
				CheckedTextViewById2.setLayoutParams(lp);
				CheckedTextViewById2.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);	

				CheckedTextView CheckedTextViewById3 = (CheckedTextView) view.findViewById(R.id.check_item3);
				lp = (LinearLayout.LayoutParams) CheckedTextViewById3.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (5f * AppSettings.density);
				CheckedTextViewById3.setLayoutParams(lp);
				CheckedTextViewById3.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

			}
		}
	}
}
