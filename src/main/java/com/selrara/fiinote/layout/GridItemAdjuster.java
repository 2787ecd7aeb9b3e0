/*
 * Sets sizes, paddings, margins and text sizes on the views of the grid_item layout, using
 * constants multiplied by AppSettings.density and truncated to int; any other layout id leaves the
 * view as it is. The root is fixed at 186 units wide, the header and footer rows get padding, four
 * buttons get a 38-unit height and 13-unit text, a separator gets an 8-unit height with margins,
 * and ten image tiles are sized 115 by 135 with 4-unit padding. Each view is looked up by id, its
 * params are edited, and then they are written back with setLayoutParams.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class GridItemAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View p, int resId) {

		// Only grid_item is handled; for other ids the method returns without touching the view.
		if (resId == R.layout.grid_item) {

			LinearLayout ll_grid_item_root = (LinearLayout) p
					.findViewById(R.id.ll_grid_item_root);
			// The root's params are read as plain ViewGroup.LayoutParams, so its parent may be any
			// container, unlike the children below, whose params are cast to
			// LinearLayout.LayoutParams.
			ViewGroup.LayoutParams lp_grid_item_root = ll_grid_item_root
					.getLayoutParams();
			// At 186 units the root is 558 px wide at density 3, while its height fills the
			// parent.
			lp_grid_item_root.width = (int) (186F * AppSettings.density);
			lp_grid_item_root.height = LayoutParams.MATCH_PARENT;
			ll_grid_item_root.setLayoutParams(lp_grid_item_root);

			LinearLayout ll_grid_item_headers = (LinearLayout) p
					.findViewById(R.id.ll_grid_item_headers);
			// The bottom padding is 0 times density, which is 0 on every device.
			ll_grid_item_headers.setPadding((int) (10F * AppSettings.density),
					(int) (10F * AppSettings.density), (int) (5F * AppSettings.density),
					(int) (0F * AppSettings.density));

			TextView item_type = (TextView) p.findViewById(R.id.item_type);
			// Dividing by AppSettings.scaledDensity offsets the sp scaling that setTextSize(float)
			// applies, so the text measures 13 times density in pixels when the two scaled
			// densities agree; at density 2 and scaledDensity 2.6 the argument is 10 sp.
			item_type.setTextSize(
					13F * AppSettings.density / AppSettings.scaledDensity);

			Button btn_flush = (Button) p
					.findViewById(R.id.btn_flush);
			// This cast needs btn_flush to sit directly in a LinearLayout; any other parent type
			// throws ClassCastException, and a missing id gives null and a NullPointerException at
			// the first call.
			LinearLayout.LayoutParams lp_btn_flush = (LinearLayout.LayoutParams) btn_flush
					.getLayoutParams();
			lp_btn_flush.width = LayoutParams.WRAP_CONTENT;
			lp_btn_flush.height = (int) (38F * AppSettings.density);
			// setLayoutParams is given the edited object so the view requests a new layout;
			// changing the fields alone does not schedule one.
			btn_flush.setLayoutParams(lp_btn_flush);
			btn_flush.setTextSize(13F
					* AppSettings.density / AppSettings.scaledDensity);

			// The Button cast requires the R.id.search_bar view in this layout to be a Button or a
			// subclass of it.
			Button btn_search = (Button) p.findViewById(R.id.search_bar);
			LinearLayout.LayoutParams lp_btn_search = (LinearLayout.LayoutParams) btn_search
					.getLayoutParams();
			lp_btn_search.width = LayoutParams.WRAP_CONTENT;
			lp_btn_search.height = (int) (38F * AppSettings.density);
			btn_search.setLayoutParams(lp_btn_search);
			btn_search.setTextSize(13F
					* AppSettings.density / AppSettings.scaledDensity);

			Button scanner = (Button) p.findViewById(R.id.scanner);
			LinearLayout.LayoutParams lp_scanner = (LinearLayout.LayoutParams) scanner
					.getLayoutParams();
			lp_scanner.width = LayoutParams.WRAP_CONTENT;
			lp_scanner.height = (int) (38F * AppSettings.density);
			scanner.setLayoutParams(lp_scanner);
			scanner.setTextSize(13F
					* AppSettings.density / AppSettings.scaledDensity);

			Button btn_more = (Button) p
					.findViewById(R.id.btn_more);
			LinearLayout.LayoutParams lp_btn_more = (LinearLayout.LayoutParams) btn_more
					.getLayoutParams();
			lp_btn_more.width = LayoutParams.WRAP_CONTENT;
			lp_btn_more.height = (int) (38F * AppSettings.density);
			btn_more.setLayoutParams(lp_btn_more);
			btn_more.setTextSize(13F
					* AppSettings.density / AppSettings.scaledDensity);

			View grid_item_separator = (View) p
					.findViewById(R.id.grid_item_separator);
			LinearLayout.LayoutParams lp_grid_item_separator = (LinearLayout.LayoutParams) grid_item_separator
					.getLayoutParams();
			lp_grid_item_separator.width = LayoutParams.MATCH_PARENT;
			// The separator is 8 units tall with 10 units above and below, so it takes 28 units of
			// height in all, which is 56 px at density 2.
			lp_grid_item_separator.height = (int) (8F * AppSettings.density);
			lp_grid_item_separator.topMargin = (int) (10F * AppSettings.density);
			lp_grid_item_separator.bottomMargin = (int) (10F * AppSettings.density);
			grid_item_separator.setLayoutParams(lp_grid_item_separator);

			LinearLayout ll_grid_item_button_footer = (LinearLayout) p
					.findViewById(R.id.ll_grid_item_button_footer);
			// Left 10 and right 5 repeat the horizontal padding of ll_grid_item_headers; top and
			// bottom are 0.
			ll_grid_item_button_footer.setPadding(
					(int) (10F * AppSettings.density), (int) (0F * AppSettings.density),
					(int) (5F * AppSettings.density), (int) (0F * AppSettings.density));

			ImageView dimensions = (ImageView) p
					.findViewById(R.id.dimensions);
			// Only dimensions and decor_content_parent go through FileUtils.prepareImageView
			// before being sized; the other eight tiles are padded and sized directly.
			FileUtils.prepareImageView(dimensions);
			dimensions.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_dimensions =(LinearLayout.LayoutParams)
					dimensions.getLayoutParams();
			// Each tile is 115 by 135 units including its 4-unit padding on every side, which
			// leaves a 107 by 127 unit content area; at density 2 the tile is 230 by 270 px.
			lp_dimensions.width =(int)(115F * AppSettings.density);
			lp_dimensions.height =(int)(135F * AppSettings.density);
			dimensions.setLayoutParams(lp_dimensions);

			// Like dimensions, and unlike most tiles that follow, decor_content_parent gets no top
			// margin.
			ImageView decor_content_parent = (ImageView) p
					.findViewById(R.id.decor_content_parent);
			FileUtils.prepareImageView(decor_content_parent);
			decor_content_parent.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_decor_content_parent = (LinearLayout.LayoutParams) decor_content_parent
					.getLayoutParams();
			lp_decor_content_parent.width = (int) (115F * AppSettings.density);
			lp_decor_content_parent.height = (int) (135F * AppSettings.density);
			decor_content_parent.setLayoutParams(lp_decor_content_parent);

			ImageView disableHome = (ImageView) p
					.findViewById(R.id.disableHome);
			disableHome.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_disableHome = (LinearLayout.LayoutParams) disableHome
					.getLayoutParams();
			lp_disableHome.width = (int) (115F * AppSettings.density);
			lp_disableHome.height = (int) (135F * AppSettings.density);
			// disableHome and every later tile except expand_activities_button get a 10-unit top
			// margin.
			lp_disableHome.topMargin = (int) (10F * AppSettings.density);
			disableHome.setLayoutParams(lp_disableHome);

			ImageView edit_query = (ImageView) p
					.findViewById(R.id.edit_query);
			edit_query.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_edit_query = (LinearLayout.LayoutParams) edit_query
					.getLayoutParams();
			lp_edit_query.width = (int) (115F * AppSettings.density);
			lp_edit_query.height = (int) (135F * AppSettings.density);
			lp_edit_query.topMargin = (int) (10F * AppSettings.density);
			edit_query.setLayoutParams(lp_edit_query);

			ImageView forever = (ImageView) p
					.findViewById(androidx.core.R.id.forever);
			forever.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_forever = (LinearLayout.LayoutParams) forever
					.getLayoutParams();
			lp_forever.width = (int) (115F * AppSettings.density);
			lp_forever.height = (int) (135F * AppSettings.density);
			lp_forever.topMargin = (int) (10F * AppSettings.density);
			forever.setLayoutParams(lp_forever);

			ImageView fill_vertical = (ImageView) p
					.findViewById(R.id.fill_vertical);
			fill_vertical.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_fill_vertical = (LinearLayout.LayoutParams) fill_vertical
					.getLayoutParams();
			lp_fill_vertical.width = (int) (115F * AppSettings.density);
			lp_fill_vertical.height = (int) (135F * AppSettings.density);
			lp_fill_vertical.topMargin = (int) (10F * AppSettings.density);
			fill_vertical.setLayoutParams(lp_fill_vertical);

			ImageView expand_activities_button = (ImageView) p
					.findViewById(R.id.expand_activities_button);
			expand_activities_button.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_expand_activities_button = (LinearLayout.LayoutParams) expand_activities_button
					.getLayoutParams();
			// No topMargin is set here, so whatever margin the layout XML gave this tile stays in
			// place.
			lp_expand_activities_button.width = (int) (115F * AppSettings.density);
			lp_expand_activities_button.height = (int) (135F * AppSettings.density);

			expand_activities_button.setLayoutParams(lp_expand_activities_button);

			ImageView expanded_menu = (ImageView) p
					.findViewById(R.id.expanded_menu);
			expanded_menu.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_expanded_menu = (LinearLayout.LayoutParams) expanded_menu
					.getLayoutParams();
			lp_expanded_menu.width = (int) (115F * AppSettings.density);
			lp_expanded_menu.height = (int) (135F * AppSettings.density);
			lp_expanded_menu.topMargin = (int) (10F * AppSettings.density);

			expanded_menu.setLayoutParams(lp_expanded_menu);

			ImageView fill = (ImageView) p.findViewById(R.id.fill);
			fill.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_fill = (LinearLayout.LayoutParams) fill
					.getLayoutParams();
			lp_fill.width = (int) (115F * AppSettings.density);
			lp_fill.height = (int) (135F * AppSettings.density);
			lp_fill.topMargin = (int) (10F * AppSettings.density);
			fill.setLayoutParams(lp_fill);

			ImageView fill_horizontal = (ImageView) p
					.findViewById(R.id.fill_horizontal);
			fill_horizontal.setPadding((int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density), (int) (4F * AppSettings.density),
					(int) (4F * AppSettings.density));
			LinearLayout.LayoutParams lp_fill_horizontal = (LinearLayout.LayoutParams) fill_horizontal
					.getLayoutParams();
			lp_fill_horizontal.width = (int) (115F * AppSettings.density);
			lp_fill_horizontal.height = (int) (135F * AppSettings.density);
			lp_fill_horizontal.topMargin = (int) (10F * AppSettings.density);

			fill_horizontal.setLayoutParams(lp_fill_horizontal);
		}
	}

}
