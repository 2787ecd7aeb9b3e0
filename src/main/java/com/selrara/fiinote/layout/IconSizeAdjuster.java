/*
 * For simple_item_open only, runs FileUtils.prepareImageView on the image view and then fixes it
 * at 58 by 58 units scaled by AppSettings.density, for example a 174 px square at density 3.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class IconSizeAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int resId) {
		if (resId == R.layout.simple_item_open) {
			ImageView image = (ImageView) view.findViewById(R.id.image);
			FileUtils.prepareImageView(image);
			// This cast holds only while the image's parent is a FrameLayout.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image
					.getLayoutParams();
			lp.width = (int) (58F * AppSettings.density);
			lp.height = (int) (58F * AppSettings.density);
			image.setLayoutParams(lp);
		}

	}
}
