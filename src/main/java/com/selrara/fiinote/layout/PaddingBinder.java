/*
 * Gives the padded_row container of a name_confirm_dialog view 10 dp padding on the left, top and
 * right and none at the bottom; any other layout id is ignored.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;

public final class PaddingBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == R.layout.name_confirm_dialog) {

			LinearLayout root = (LinearLayout) view.findViewById(R.id.padded_row);
			root.setPadding((int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density), 0);	

		}
	}
}
