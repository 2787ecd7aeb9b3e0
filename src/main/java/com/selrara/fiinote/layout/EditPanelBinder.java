package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Applies dp-based padding, margins and fixed-dp text sizes to the edit panel layout. Other layout
 * ids are ignored.
 */
public final class EditPanelBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == 2131230762) {

			LinearLayout root = (LinearLayout) view.findViewById(2131165526);
			root.setPadding((int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density), 0);
			
			{

				EditText EditTextById = (EditText) view.findViewById(2131166109);
				// Only the text size changes here, so this field keeps its layout params from the
				// resource. With density 3 and scaledDensity 3 this passes 16 sp.
				EditTextById.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				EditText EditTextById2 = (EditText) view.findViewById(2131165359);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) EditTextById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				EditTextById2.setLayoutParams(lp);
				EditTextById2.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				EditText EditTextById3 = (EditText) view.findViewById(2131165809);
				lp = (LinearLayout.LayoutParams) EditTextById3.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				EditTextById3.setLayoutParams(lp);
				EditTextById3.setTextSize(16f * AppSettings.density / AppSettings.scaledDensity);

				Spinner SpinnerById = (Spinner) view.findViewById(2131165915);
				lp = (LinearLayout.LayoutParams) SpinnerById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				SpinnerById.setLayoutParams(lp);	

				TextView TextViewById = (TextView) view.findViewById(2131165877);
				lp = (LinearLayout.LayoutParams) TextViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (10f * AppSettings.density);
				// Unlike the fields above, this label also gets 5 dp of space below it.
				lp.bottomMargin = (int) (5f * AppSettings.density);
				TextViewById.setLayoutParams(lp);
				TextViewById.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

			}
		}
	}
}
