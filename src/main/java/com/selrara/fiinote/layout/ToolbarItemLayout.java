/*
 * Sizes an inflated view_toolbar_item layout so its head and lock sections and the expend image
 * share an 80 dp width, converted to pixels with AppSettings.density. Only view_toolbar_item is
 * handled; other resIds leave root unchanged.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class ToolbarItemLayout implements ViewConfigurer {
	@Override
	public void applyLayout(View root, int resId) {
		switch (resId) {
		case R.layout.view_toolbar_item:
			LinearLayout head = (LinearLayout) root.findViewById(R.id.head);
			ViewGroup.LayoutParams lp = head.getLayoutParams();
			lp.width = (int) (80 * AppSettings.density);
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			head.setLayoutParams(lp);

			LinearLayout lock = (LinearLayout) root.findViewById(R.id.lock);
			ViewGroup.LayoutParams lp1 = lock.getLayoutParams();
			lp1.width = (int) (80 * AppSettings.density);
			// The lock section keeps a content-based height, while head fills its parent's height.
			lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lock.setLayoutParams(lp1);

			ImageView image = (ImageView) root.findViewById(R.id.expend);
			FileUtils.fitImage(image);
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) image.getLayoutParams();
			lp2.width = (int) (80 * AppSettings.density);
			// The image box is 80 by 70 dp with a 40 dp top margin, set after fitImage. At density
			// 1.5 that is 120 by 105 px with a 60 px margin.
			lp2.height = (int) (70 * AppSettings.density);
			lp2.topMargin = (int) (40 * AppSettings.density);
			image.setLayoutParams(lp2);
			break;
		}
	}

}
