/*
 * Sizes the views of an inflated dialog_left_menu layout for a 208 dp wide side menu, converting
 * each dp figure to pixels with AppSettings.density. The menu has two scrolling sections, each
 * holding a LuanchViewGroup panel and followed by an 8 dp divider line. It ends with a row of one
 * icon and one label. Text sizes are fixed in dp, so the system font scale does not change them.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.leftmenu.LuanchViewGroup;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class LeftMenuLayout implements ViewConfigurer {
	@Override
	public void applyLayout(View root, int resId) {
		switch (resId) {
		// Any other resId does nothing; for this one every id must exist under root with the cast
		// type, or the lookup fails.
		case R.layout.dialog_left_menu:
			LinearLayout sv = (LinearLayout) root.findViewById(R.id.menu_container);
			ViewGroup.LayoutParams p = sv.getLayoutParams();
			p.width = (int) (208 * AppSettings.density);
			p.height = ViewGroup.LayoutParams.MATCH_PARENT;
			sv.setLayoutParams(p);

			TextView tag_text = (TextView) root.findViewById(R.id.menu_tag_text);
			tag_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			ScrollView sc = (ScrollView) root.findViewById(R.id.menu_content);
			sc.setPadding(0, (int) (10 * AppSettings.density), 0, 0);
			LinearLayout.LayoutParams sp = (LinearLayout.LayoutParams) sc.getLayoutParams();
			// Both scroll views get the container's full 208 dp width and a zero height, so their
			// heights come only from any layout weight set on them in the parent LinearLayout;
			// without a weight they take no room.
			sp.width = (int) (208 * AppSettings.density);
			sp.height = 0;
			sc.setLayoutParams(sp);

			LuanchViewGroup lv = (LuanchViewGroup) root.findViewById(R.id.tag_panel);
			// The side insets go on the panel inside the scroll view; at density 2 they are 20 px
			// on the left and 10 px on the right.
			lv.setPadding((int) (10 * AppSettings.density), 0, (int) (5 * AppSettings.density), 0);

			View line = root.findViewById(R.id.tag_divider);
			LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) line.getLayoutParams();
			p2.width = LinearLayout.LayoutParams.MATCH_PARENT;
			p2.height = (int) (8 * AppSettings.density);
			p2.topMargin = (int) (10 * AppSettings.density);
			p2.bottomMargin = (int) (10 * AppSettings.density);
			line.setLayoutParams(p2);

			sc = (ScrollView) root.findViewById(R.id.menu_section);
			sp = (LinearLayout.LayoutParams) sc.getLayoutParams();
			sp.width = (int) (208 * AppSettings.density);
			sp.height = 0;
			sc.setLayoutParams(sp);
			// The second section repeats the first, except that its scroll view gets no top
			// padding, unlike the 10 dp given to menu_content.
			lv = (LuanchViewGroup) root.findViewById(R.id.task_panel);
			lv.setPadding((int) (10 * AppSettings.density), 0, (int) (5 * AppSettings.density), 0);

			line = root.findViewById(R.id.task_divider);
			p2 = (LinearLayout.LayoutParams) line.getLayoutParams();
			p2.width = LinearLayout.LayoutParams.MATCH_PARENT;
			p2.height = (int) (8 * AppSettings.density);
			p2.topMargin = (int) (10 * AppSettings.density);
			p2.bottomMargin = (int) (10 * AppSettings.density);
			line.setLayoutParams(p2);

			tag_text = (TextView) root.findViewById(R.id.menu_func_text);
			tag_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			// This id comes from the androidx.loader R class rather than the app's own R, so the
			// lookup finds the icon only if the layout assigns that same id.
			ImageView image = (ImageView) root.findViewById(androidx.loader.R.id.action_image);
			FileUtils.fitImage(image);
			image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.height = (int) (38 * AppSettings.density);
			image.setLayoutParams(params);

			TextView t = (TextView) root.findViewById(R.id.action_menu_divider);
			params = (LinearLayout.LayoutParams) t.getLayoutParams();
			// A zero width lets the label take horizontal space only through a layout weight in
			// its row, while the 38 dp height matches the icon beside it.
			params.width = 0;
			params.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(params);
			t.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			break;
		}
	}

}
