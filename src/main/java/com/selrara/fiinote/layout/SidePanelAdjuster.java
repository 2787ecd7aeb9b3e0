/*
 * Sizes the views of the simple_side_panel layout, leaving other layout ids unchanged. The
 * scrolling root is fixed at 186 units wide and full height, and the inner column gets padding.
 * btnBar and btnBarEdit get top margins of 10 and 13 units, the openin and editIn icons get a
 * 38-unit height with 5-unit right padding, the labels get 13-unit text, and count_edit gets
 * 11-unit text with a 25-unit left margin. Every size is a constant times AppSettings.density,
 * truncated to int.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class SidePanelAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View p, int resId) {
		if (resId == R.layout.simple_side_panel) {
			ScrollView rootMain = (ScrollView) p.findViewById(R.id.root_main);
			// The ScrollView's params are read as plain ViewGroup.LayoutParams, which leaves its
			// parent type open; 186 units matches the grid_item root width and is 372 px at
			// density 2.
			ViewGroup.LayoutParams lpSideRoot = rootMain.getLayoutParams();
			lpSideRoot.width = (int) (186F * AppSettings.density);
			lpSideRoot.height = LayoutParams.MATCH_PARENT;

			rootMain.setLayoutParams(lpSideRoot);
			LinearLayout root = (LinearLayout) p.findViewById(R.id.root);
			root.setPadding((int) (10F * AppSettings.density),
					(int) (10F * AppSettings.density),
					(int) (5F * AppSettings.density),
					(int) (10F * AppSettings.density));
			TextView label = (TextView) p.findViewById(R.id.label);
			label.setTextSize(13F
					* AppSettings.density / AppSettings.scaledDensity);
			LinearLayout btnBar = (LinearLayout) p.findViewById(R.id.btnBar);
			// From here on, each view's params are cast to LinearLayout.LayoutParams, so each must
			// be a direct child of a LinearLayout.
			LayoutParams lpBnVertical = (LinearLayout.LayoutParams) btnBar
					.getLayoutParams();
			lpBnVertical.width = LayoutParams.MATCH_PARENT;
			lpBnVertical.height = LayoutParams.WRAP_CONTENT;

			lpBnVertical.topMargin = (int) (10F * AppSettings.density);
			btnBar.setLayoutParams(lpBnVertical);
			ImageView openin = (ImageView) p.findViewById(R.id.openin);
			FileUtils.prepareImageView(openin);
			// setPadding sets all four sides, so only the 5-unit right padding remains and any
			// other padding from the layout XML is replaced by zero.
			openin.setPadding(0, 0, (int) (5F * AppSettings.density), 0);
			LayoutParams lpOpenIn = (LinearLayout.LayoutParams) openin
					.getLayoutParams();
			lpOpenIn.width = LayoutParams.WRAP_CONTENT;
			lpOpenIn.height = (int) (38F * AppSettings.density);
			openin.setLayoutParams(lpOpenIn);
			TextView labelOpenIn = (TextView) p.findViewById(R.id.labelOpenIn);
			labelOpenIn.setTextSize(13F
					* AppSettings.density / AppSettings.scaledDensity);
			TextView countEdit = (TextView) p
					.findViewById(R.id.count_edit);
			LayoutParams lpCount = (LinearLayout.LayoutParams) countEdit
					.getLayoutParams();
			lpCount.width = LayoutParams.MATCH_PARENT;
			lpCount.height = LayoutParams.WRAP_CONTENT;
			lpCount.leftMargin = (int) (25F * AppSettings.density);
			countEdit.setLayoutParams(lpCount);
			// count_edit uses 11 units against 13 for the labels; at density 2 and scaledDensity 2
			// the call gets 11 sp, which is 22 px.
			countEdit.setTextSize(11F
					* AppSettings.density / AppSettings.scaledDensity);
			LinearLayout btnBarEdit = (LinearLayout) p.findViewById(R.id.btnBarEdit);
			LayoutParams lpBnVEdit = (LinearLayout.LayoutParams) btnBarEdit
					.getLayoutParams();
			lpBnVEdit.width = LayoutParams.MATCH_PARENT;
			lpBnVEdit.height = LayoutParams.WRAP_CONTENT;
			// btnBarEdit gets a 13-unit top margin, against 10 for btnBar.
			lpBnVEdit.topMargin = (int) (13F * AppSettings.density);
			btnBarEdit.setLayoutParams(lpBnVEdit);

			ImageView editIn = (ImageView) p.findViewById(R.id.editIn);
			FileUtils.prepareImageView(editIn);
			editIn.setPadding(0, 0, (int) (5F * AppSettings.density), 0);
			LayoutParams lpEditIn = (LinearLayout.LayoutParams) editIn
					.getLayoutParams();
			lpEditIn.width = LayoutParams.WRAP_CONTENT;
			lpEditIn.height = (int) (38F * AppSettings.density);
			editIn.setLayoutParams(lpEditIn);
			TextView editLable = (TextView) p.findViewById(R.id.labelEditIn);
			editLable
					.setTextSize(13F
							* AppSettings.density / AppSettings.scaledDensity);

		}
	}

}
