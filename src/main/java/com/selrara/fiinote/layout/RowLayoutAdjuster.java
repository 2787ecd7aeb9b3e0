/*
 * Sizes the views of R.layout.librow: a padded outer row, two icon-and-text pairs, and row1
 * holding t2 and a seek bar. Any other layout id is ignored. Each icon first goes through
 * FileUtils.prepareImageView, then gets its padding and a fixed 38-unit height.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

public final class RowLayoutAdjuster implements ViewConfigurer {
    @Override
    public final void applyLayout(View popupView, int layoutResId) {
        if (layoutResId == R.layout.librow) {
            LinearLayout row0 = (LinearLayout)popupView.findViewById(R.id.row0);
            row0.setPadding((int)(10 * AppSettings.density), (int)(10 * AppSettings.density), (int)(10 * AppSettings.density), (int)(10 * AppSettings.density));
            ImageView i1 = ((ImageView)popupView.findViewById(R.id.i1));
            // prepareImageView runs before the padding and size lines below, so those lines
            // override any padding or layout params the helper may set.
            FileUtils.prepareImageView(i1);
            // Right-only padding puts 5 units between the icon and its text. Because the width
            // wraps, the icon's width follows its content, while its height is fixed at 38 units.
            i1.setPadding(0, 0, (int)(5 * AppSettings.density), 0);
            LinearLayout.LayoutParams i1param = (LinearLayout.LayoutParams)i1.getLayoutParams();
            i1param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            i1param.height = (int)(38 * AppSettings.density);
            i1.setLayoutParams(i1param);
            TextView t1 = (TextView)popupView.findViewById(R.id.t1);
            LinearLayout.LayoutParams t1param = (LinearLayout.LayoutParams)t1.getLayoutParams();
            // With width 0, the text gets only the leftover width that its parent LinearLayout
            // hands out by weight.
            t1param.width = 0;
            t1param.height = (int)(38 * AppSettings.density);
            t1.setLayoutParams(t1param);
            t1.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
			LinearLayout row1 = (LinearLayout)popupView.findViewById(R.id.row1);
			LinearLayout.LayoutParams row1param = (LinearLayout.LayoutParams)row1.getLayoutParams();
			row1param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			row1param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// The 25-unit left margin indents row1 from its parent's start; at density 3 this is
			// 75 px.
			row1param.leftMargin = (int)(25 * AppSettings.density);
			row1.setLayoutParams(row1param);
			TextView t2 = (TextView)popupView.findViewById(R.id.t2);
			LinearLayout.LayoutParams t2param = (LinearLayout.LayoutParams)t2.getLayoutParams();
			t2param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// t2 is 30 units high, lower than the 38-unit icon rows, and it keeps the text size
			// from the layout resource.
			t2param.height = (int)(30 * AppSettings.density);
			t2.setLayoutParams(t2param);
			SeekBar seek1 = (SeekBar)popupView.findViewById(R.id.seek1);
			LinearLayout.LayoutParams seek1param = (LinearLayout.LayoutParams)seek1.getLayoutParams();
			seek1param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			seek1param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            seek1param.leftMargin = (int)(10 * AppSettings.density);
            seek1param.rightMargin = (int)(10 * AppSettings.density);
			// The seek bar wraps its height but gets 10-unit side margins and a 15-unit bottom
			// margin, for example 45 px below it at density 3.
			seek1param.bottomMargin = (int)(15 * AppSettings.density);
			seek1.setLayoutParams(seek1param);
            ImageView i2 = ((ImageView)popupView.findViewById(R.id.i2));
            FileUtils.prepareImageView(i2);
            i2.setPadding(0, 0, (int)(5 * AppSettings.density), 0);
            LinearLayout.LayoutParams i2param = (LinearLayout.LayoutParams)i2.getLayoutParams();
            i2param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            i2param.height = (int)(38 * AppSettings.density);
            i2.setLayoutParams(i2param);
            TextView t3 = (TextView)popupView.findViewById(R.id.t3);
            LinearLayout.LayoutParams t3param = (LinearLayout.LayoutParams)t3.getLayoutParams();
            t3param.width = 0;
            t3param.height = (int)(38 * AppSettings.density);
            t3.setLayoutParams(t3param);
            // t3 repeats t1's zero width, 38-unit height and 13-unit text, so both rows only stay
            // the same size if both blocks are changed together.
            t3.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
        }
    }
}
