/*
 * Lays out a qr_code_dialog view at the current density. It pads the root, sets a fixed 76 dp
 * height on the first row and 38 dp heights on the second row and the three labels, and sizes
 * label text at 14 dp. Views of other layouts are left as they are. Every looked-up child must
 * have a LinearLayout parent, because its params are cast to LinearLayout.LayoutParams.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ExpandableRowBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == R.layout.qr_code_dialog) {

			LinearLayout root = (LinearLayout) view.findViewById(R.id.row_root);
			root.setPadding((int) (15f * AppSettings.density), (int) (10f * AppSettings.density), (int) (15f * AppSettings.density), 0);	

			{
				LinearLayout LinearLayoutById5 = (LinearLayout) view.findViewById(R.id.qr_row1);
				// Only the left side is padded, by 15 dp.
				LinearLayoutById5.setPadding((int) (15f * AppSettings.density), 0, 0, 0);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) LinearLayoutById5.getLayoutParams();
				// Width 0 leaves the row's width to a layout_weight kept from the inflated params
				// in a horizontal parent, since weight is not overwritten here. Otherwise the row
				// measures 0 px wide.
				lp.width = 0;
				lp.height = (int) (76f * AppSettings.density);
				LinearLayoutById5.setLayoutParams(lp);

				TextView TextViewById = (TextView) view.findViewById(R.id.collapseActionView);
				lp = (LinearLayout.LayoutParams) TextViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				// This label, the second row and the two labels after it share a 38 dp height,
				// half the first row's 76 dp. That is 76 px at density 2.
				lp.height = (int) (38f * AppSettings.density);
				TextViewById.setLayoutParams(lp);
				TextViewById.setTextSize(14f * AppSettings.density / AppSettings.scaledDensity);

				LinearLayout LinearLayoutById6 = (LinearLayout) view.findViewById(R.id.qr_row2);
				lp = (LinearLayout.LayoutParams) LinearLayoutById6.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (int) (38f * AppSettings.density);
				LinearLayoutById6.setLayoutParams(lp);

				TextView TextViewById2 = (TextView) view.findViewById(R.id.clip_vertical);
				lp = (LinearLayout.LayoutParams) TextViewById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.height = (int) (38f * AppSettings.density);
				TextViewById2.setLayoutParams(lp);
				TextViewById2.setTextSize(14f * AppSettings.density / AppSettings.scaledDensity);

				TextView TextViewById3 = (TextView) view.findViewById(R.id.content);
				lp = (LinearLayout.LayoutParams) TextViewById3.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.height = (int) (38f * AppSettings.density);
				// Only this label gets a side margin: 10 dp on the left, or 26 px at density 2.625
				// after truncation.
				lp.leftMargin = (int) (10f * AppSettings.density);
				TextViewById3.setLayoutParams(lp);
				TextViewById3.setTextSize(14f * AppSettings.density / AppSettings.scaledDensity);

			}
		}
	}
}
