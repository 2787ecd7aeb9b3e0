/*
 * Resizes the views of the vertical_button_row_2 layout after inflation: four image buttons get a
 * fixed width scaled by AppSettings.density and fill the row height, and the label gets padding, a
 * fixed width and a text size. A view from any other layout id is left untouched.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ButtonRowAdjuster2 implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int resId) {
		if (resId == R.layout.vertical_button_row_2) {
			ImageView mButton1 = (ImageView) view.findViewById(R.id.button1);
			LayoutParams lp1 = (LayoutParams) mButton1.getLayoutParams();

			// The width is 38 times AppSettings.density, truncated to int, so a density of 2.75
			// gives 104.5, which is stored as 104 px.
			lp1.width = (int) (38F * AppSettings.density);
			lp1.height = LayoutParams.MATCH_PARENT;
			// Passing the edited params back through setLayoutParams makes the view request a new
			// layout pass, which changing the fields in place does not do.
			mButton1.setLayoutParams(lp1);

			ImageView mButton2 = (ImageView) view.findViewById(R.id.button2);
			LayoutParams lp2 = (LayoutParams) mButton2.getLayoutParams();

			lp2.width = (int) (38F * AppSettings.density);
			lp2.height = LayoutParams.MATCH_PARENT;
			mButton2.setLayoutParams(lp2);

			ImageView mButton3 = (ImageView) view.findViewById(R.id.button3);
			LayoutParams lp3 = (LayoutParams) mButton3.getLayoutParams();

			lp3.width = (int) (38F * AppSettings.density);
			lp3.height = LayoutParams.MATCH_PARENT;
			mButton3.setLayoutParams(lp3);

			ImageView mButton4 = (ImageView) view.findViewById(R.id.button4);
			LayoutParams lp4 = (LayoutParams) mButton4.getLayoutParams();

			lp4.width = (int) (38F * AppSettings.density);
			lp4.height = LayoutParams.MATCH_PARENT;
			mButton4.setLayoutParams(lp4);

			TextView mButtonLabel = (TextView) view
					.findViewById(R.id.label_button);
			mButtonLabel.setPadding((int) (5F * AppSettings.density), 0,
					(int) (5F * AppSettings.density),
					(int) (5F * AppSettings.density));
			ViewGroup.LayoutParams lp5 = mButtonLabel.getLayoutParams();
			lp5.width=(int)(152F*AppSettings.density);
			lp5.height=LayoutParams.WRAP_CONTENT;
			mButtonLabel.setLayoutParams(lp5);
			// setTextSize(float) reads its argument as sp, and Android multiplies sp by the
			// display's scaledDensity. Dividing by AppSettings.scaledDensity cancels that: with
			// density 2 and scaledDensity 2.6 the call gets 10 sp, which becomes 26 px, the same
			// as 13 times density, when the two scaled densities agree.
			mButtonLabel.setTextSize(
					13F * AppSettings.density / AppSettings.scaledDensity);

		}

	}

}
