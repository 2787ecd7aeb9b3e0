/*
 * Sizes an inflated view_list_panel layout: a 181 dp wide column with a header label above a list.
 * Each dp figure is multiplied by AppSettings.density and truncated to pixels.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ListPanelLayout implements ViewConfigurer {
	@Override
	public void applyLayout(View root, int resId) {
		switch (resId) {
		// Other resIds are ignored.
		case R.layout.view_list_panel:
			LinearLayout view = (LinearLayout) root.findViewById(R.id.content_panel);

			view.setPadding(0, (int) (10 * AppSettings.density), 0, 0);
			ViewGroup.LayoutParams p = view.getLayoutParams();
			p.width = (int) (181 * AppSettings.density);
			p.height = ViewGroup.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(p);

			TextView view_text = (TextView) root.findViewById(R.id.content_text);
			view_text.setPadding((int) (10 * AppSettings.density), 0, (int) (5 * AppSettings.density), 0);
			// Dividing by scaledDensity cancels the font scale that setTextSize's sp unit applies,
			// so the label stays 13 dp.
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			ListView listView = (ListView) root.findViewById(R.id.list_view);
			listView.setPadding((int) (13 * AppSettings.density), 0, (int) (8 * AppSettings.density), 0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// A zero height with a 15 dp top gap leaves the list's height to any layout weight in
			// content_panel; at density 2 the gap is 30 px.
			params.height = 0;
			params.topMargin = (int) (15 * AppSettings.density);
			listView.setLayoutParams(params);

			break;
		}
	}
}
