/*
 * Resizes the children of a form_edit_panel view for the current density. The section root gets 10
 * dp padding except at the bottom, and three inputs, the spinner and the label are stretched to
 * the parent's width with a 10 dp gap above. The inputs use 16 dp text and the label 13 dp. Each
 * child's LinearLayout.LayoutParams are edited and reassigned, so every child with changed params
 * must sit directly in a LinearLayout.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

public final class EditPanelBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == R.layout.form_edit_panel) {

			LinearLayout root = (LinearLayout) view.findViewById(R.id.section_root);
			// Bottom padding is zero, so the panel adds no space of its own below its last child.
			root.setPadding((int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density), 0);
			
			{

				EditText EditTextById = (EditText) view.findViewById(R.id.form_panel_input2);
				// form_panel_input2 keeps its inflated layout params; only its text size changes.
				EditTextById.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				EditText EditTextById2 = (EditText) view.findViewById(R.id.form_panel_input1);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) EditTextById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				EditTextById2.setLayoutParams(lp);
				EditTextById2.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				EditText EditTextById3 = (EditText) view.findViewById(R.id.username_field);
				lp = (LinearLayout.LayoutParams) EditTextById3.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				EditTextById3.setLayoutParams(lp);
				EditTextById3.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				Spinner SpinnerById = (Spinner) view.findViewById(R.id.form_panel_spinner1);
				lp = (LinearLayout.LayoutParams) SpinnerById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				// Only the spinner's placement changes; its text size is left as inflated.
				SpinnerById.setLayoutParams(lp);	

				TextView TextViewById = (TextView) view.findViewById(R.id.form_panel_label1);
				lp = (LinearLayout.LayoutParams) TextViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				// The label is the only child here with a bottom margin: 5 dp below and 10 dp
				// above, which is 10 px and 20 px at density 2.
				lp.bottomMargin = (int) (5f * AppSettings.density);
				TextViewById.setLayoutParams(lp);
				TextViewById.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

			}
		}
	}
}
