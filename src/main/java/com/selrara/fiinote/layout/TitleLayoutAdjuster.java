/*
 * Gives the two title views of R.layout.libtitle matching sizes: 5-unit padding, a 50-unit height,
 * 16-unit text and a 70-unit minimum width. They differ only in the 5-unit left margin on the
 * second. Other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

public final class TitleLayoutAdjuster implements ViewConfigurer {
    @Override
    public final void applyLayout(View popupView,int layoutResId) {
        if (layoutResId == R.layout.libtitle) {
            {
                TextView t1 = (TextView)popupView.findViewById(R.id.title1);
                t1.setPadding((int)(5 * AppSettings.density), (int)(5 * AppSettings.density), (int)(5 * AppSettings.density), (int)(5 * AppSettings.density));
                LinearLayout.LayoutParams t1param = (LinearLayout.LayoutParams) t1.getLayoutParams();
                t1param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                t1param.height = (int)(50 * AppSettings.density);
                t1.setLayoutParams(t1param);
                t1.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
                // The width wraps its text but never drops below 70 units (210 px at density 3),
                // so a short title still takes that width.
                t1.setMinWidth((int)(70 * AppSettings.density));
            }
            {
                TextView t2 = (TextView)popupView.findViewById(R.id.title2);
                t2.setPadding((int)(5 * AppSettings.density), (int)(5 * AppSettings.density), (int)(5 * AppSettings.density), (int)(5 * AppSettings.density));
                LinearLayout.LayoutParams t2param = (LinearLayout.LayoutParams) t2.getLayoutParams();
                t2param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                t2param.height = (int)(50 * AppSettings.density);
                t2param.leftMargin = (int)(5 * AppSettings.density);
                t2.setLayoutParams(t2param);
                t2.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
                t2.setMinWidth((int)(70 * AppSettings.density));
            }
        }
    }
}
