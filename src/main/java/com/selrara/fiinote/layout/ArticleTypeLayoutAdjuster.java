/*
 * Resizes the article-type form for the screen density when the layout is form_article_type, and
 * ignores any other layout id. Paddings, margins and widths are computed in pixels as density
 * times a dp value. Text sizes are converted so they render as fixed dp sizes.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.R;

import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.storage.AppSettings;

public final class ArticleTypeLayoutAdjuster implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {
		if (layoutId == R.layout.form_article_type) {
			LinearLayout section_container = view.findViewById(R.id.section_block1);
			// Example: density 2 gives 20-pixel padding; the block has no bottom padding.
			section_container.setPadding((int)(AppSettings.density * 10), (int)(AppSettings.density * 10), (int)(AppSettings.density * 10), 0);

			section_container = view.findViewById(R.id.section_block2);
			section_container.setPadding(0, (int)(AppSettings.density * 10), 0, 0);


			TextView caption = view.findViewById(R.id.section_caption);
			// The cast requires the caption's parent to be a LinearLayout; otherwise a
			// ClassCastException is thrown.
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) caption.getLayoutParams();
			lparams.width = (int)(AppSettings.density * 80);
			lparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			caption.setLayoutParams(lparams);
			// setTextSize takes sp, so density*16/scaledDensity sp renders as 16 dp whatever the
			// font scale. Density 2 and scaledDensity 2.5 give 12.8 sp, which is 32 pixels.
			caption.setTextSize(AppSettings.density * 16 / AppSettings.scaledDensity);

			EditText edittext = view.findViewById(R.id.edit);
			edittext.setTextSize(AppSettings.density * 16 / AppSettings.scaledDensity);

			ArticleTypeViewGroup tv_article_type = view.findViewById(R.id.actions);
			lparams = (LinearLayout.LayoutParams) tv_article_type.getLayoutParams();
			lparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.topMargin = (int)(AppSettings.density * 10);
			lparams.bottomMargin = (int)(AppSettings.density * 5);
			tv_article_type.setLayoutParams(lparams);

		}
	}
}
