/*
 * For R.layout.libsection only, pads the section container by 10 units on every side and gives its
 * heading full width, a 10-unit top margin and 13-unit text.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

public final class SectionLayoutAdjuster implements ViewConfigurer {
    @Override
    public final void applyLayout(View popupView,int layoutResId) {
        if (layoutResId == R.layout.libsection) {
            LinearLayout section = (LinearLayout)popupView.findViewById(R.id.section);
            section.setPadding((int)(10 * AppSettings.density), (int)(10 * AppSettings.density), (int)(10 * AppSettings.density), (int)(10 * AppSettings.density));
            TextView t1 = (TextView)popupView.findViewById(R.id.section_text);
            LinearLayout.LayoutParams t1param = (LinearLayout.LayoutParams)t1.getLayoutParams();
            t1param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            t1param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            t1param.topMargin = (int)(10 * AppSettings.density);
            t1.setLayoutParams(t1param);
            // When scaledDensity equals the system value, 13 * density / scaledDensity sp ends up
            // as 13 * density px, for example 39 px at density 3.
            t1.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
        }
    }
}
