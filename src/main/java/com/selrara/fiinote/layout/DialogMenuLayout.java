/*
 * Resizes the views of an already inflated dialog_menu layout from fixed dp figures, multiplying
 * each by AppSettings.density to get pixels. applyLayout looks up each view by id under root,
 * edits its layout params or padding, and writes the params back. Each menu row gets the same
 * treatment: an icon 38 dp tall with 5 dp right padding, then a label at a fixed 13 dp text size.
 * Two 8 dp divider lines with 10 dp margins split the rows into groups. AppSettings.density and
 * AppSettings.scaledDensity must hold the screen values before the call.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class DialogMenuLayout implements ViewConfigurer {
	@Override
	public void applyLayout(View root, int resId) {
		// Only dialog_menu is handled; any other resId falls through the switch and leaves root
		// untouched. Every lookup below assumes root was inflated from that layout, since a
		// missing id or a different view or params class fails on the cast or the first call.
		switch (resId) {
		case R.layout.dialog_menu:

			ScrollView sv = (ScrollView) root.findViewById(R.id.menu_container);
			ViewGroup.LayoutParams p = sv.getLayoutParams();
			// Widths are truncated to whole pixels: at density 1.5 the container is 279 px wide,
			// and at 2.625 it is 488 px (488.25 truncated).
			p.width = (int) (186 * AppSettings.density);
			p.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// getLayoutParams returns the params object the view already holds; setting it back
			// asks for a new layout pass so the changed sizes take effect.
			sv.setLayoutParams(p);

			LinearLayout view = (LinearLayout) root.findViewById(R.id.menu_content);
			view.setPadding((int) (10 * AppSettings.density), (int) (10 * AppSettings.density),
					(int) (5 * AppSettings.density), 0);

			TextView view_text = (TextView) root.findViewById(R.id.menu_section);
			// setTextSize(float) reads its argument as sp, which Android scales by scaledDensity,
			// so dividing by scaledDensity cancels the user's font scale and leaves 13 dp.
			// Example: density 2 and scaledDensity 2.4 give 10.83 sp, which becomes 26 px, the
			// same as 13 × 2.
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
			ImageView view_image = (ImageView) root.findViewById(R.id.view_image);

			// fitImage runs before the size change, so any width, height or right padding it sets
			// are replaced by the lines below.
			FileUtils.fitImage(view_image);
			view_image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_image
					.getLayoutParams();
			// A WRAP_CONTENT width with a fixed 38 dp height lets the icon's width follow its
			// content; at density 2 the height is 76 px.
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			view_image.setLayoutParams(lp);

			// view_text, view_image and lp are reused for each row, so every row repeats the same
			// order: find the icon, fit it, pad it, size it, then size the row's label.
			view_text = (TextView) root.findViewById(R.id.view_text);
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
			view_image = (ImageView) root.findViewById(R.id.add_image);
			FileUtils.fitImage(view_image);
			view_image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			lp = (LinearLayout.LayoutParams) view_image.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			view_image.setLayoutParams(lp);

			view_text = (TextView) root.findViewById(R.id.add_text);
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
			view_image = (ImageView) root.findViewById(R.id.quickly_image);
			FileUtils.fitImage(view_image);
			view_image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			lp = (LinearLayout.LayoutParams) view_image.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			view_image.setLayoutParams(lp);

			view_text = (TextView) root.findViewById(R.id.quickly_text);
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			View line = root.findViewById(R.id.menu_line);
			LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) line.getLayoutParams();
			p2.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Each divider is 8 dp thick plus 10 dp above and below, so it takes 28 dp of the
			// menu's height; at density 1.5 that is 12 + 15 + 15 = 42 px.
			p2.height = (int) (8 * AppSettings.density);
			p2.topMargin = (int) (10 * AppSettings.density);
			p2.bottomMargin = (int) (10 * AppSettings.density);
			line.setLayoutParams(p2);

			view_image = (ImageView) root.findViewById(R.id.sendSMS_image);
			FileUtils.fitImage(view_image);
			view_image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			lp = (LinearLayout.LayoutParams) view_image.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			view_image.setLayoutParams(lp);
			view_text = (TextView) root.findViewById(R.id.sendSMS_text);
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			view_image = (ImageView) root.findViewById(R.id.sendEmail_image);
			FileUtils.fitImage(view_image);
			view_image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			lp = (LinearLayout.LayoutParams) view_image.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			view_image.setLayoutParams(lp);
			view_text = (TextView) root.findViewById(R.id.sendEmail_text);
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			view_image = (ImageView) root.findViewById(R.id.copyto_image);
			FileUtils.fitImage(view_image);
			view_image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			lp = (LinearLayout.LayoutParams) view_image.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			view_image.setLayoutParams(lp);
			view_text = (TextView) root.findViewById(R.id.copyto_text);
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			view_image = (ImageView) root.findViewById(R.id.moveto_image);
			FileUtils.fitImage(view_image);
			view_image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			lp = (LinearLayout.LayoutParams) view_image.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			view_image.setLayoutParams(lp);
			view_text = (TextView) root.findViewById(R.id.moveto_text);
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			view_image = (ImageView) root.findViewById(R.id.trans_image);
			FileUtils.fitImage(view_image);
			view_image.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			lp = (LinearLayout.LayoutParams) view_image.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			view_image.setLayoutParams(lp);
			view_text = (TextView) root.findViewById(R.id.trans_text);
			view_text.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);

			line = root.findViewById(R.id.menu_line2);
			p2 = (LinearLayout.LayoutParams) line.getLayoutParams();
			p2.width = LinearLayout.LayoutParams.MATCH_PARENT;
			p2.height = (int) (8 * AppSettings.density);
			p2.topMargin = (int) (10 * AppSettings.density);
			p2.bottomMargin = (int) (10 * AppSettings.density);
			line.setLayoutParams(p2);
			
			// The close button gets the same 38 dp height and 13 dp text as the rows, but its
			// padding is left as the layout sets it, since only its params and text size change.
			Button close =(Button)root.findViewById(R.id.select_close);
			lp = (LinearLayout.LayoutParams)close.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = (int) (38 * AppSettings.density);
			close.setLayoutParams(lp);
			close.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
 
			break;
		}
	}
}
