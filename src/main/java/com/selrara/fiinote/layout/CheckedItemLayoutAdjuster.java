/*
 * Sizes the label and check views of the checked-item layout in code when the id is
 * R.layout.libcheckeditem, and does nothing for any other id. Each dp-style number is multiplied
 * by AppSettings.density, and the int cast truncates the pixels: with density 2.75, the 5-unit
 * padding becomes 13 px, not 13.75.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

public final class CheckedItemLayoutAdjuster implements ViewConfigurer {
    @Override
    public final void applyLayout(View popupView,int layoutResId) {
        if (layoutResId == R.layout.libcheckeditem) {
            TextView item_i18n = (TextView)popupView.findViewById(R.id.item_i18n);
            item_i18n.setPadding((int)(5 * AppSettings.density), (int)(5 * AppSettings.density), (int)(5 * AppSettings.density), (int)(5 * AppSettings.density));
            LinearLayout.LayoutParams item_i18nparam = (LinearLayout.LayoutParams) item_i18n.getLayoutParams();
            // With width 0, the label gets only the leftover width that its parent LinearLayout
            // hands out by weight.
            item_i18nparam.width = 0;
            item_i18nparam.height = (int)(38 * AppSettings.density);
            item_i18n.setLayoutParams(item_i18nparam);
            // setTextSize(float) reads the value as sp, so dividing by scaledDensity cancels font
            // scaling when it matches the system value; 16 renders as 16 * density px.
            item_i18n.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            CheckedTextView t1 = (CheckedTextView)popupView.findViewById(R.id.checked_text);
            t1.setPadding((int)(5 * AppSettings.density), (int)(5 * AppSettings.density), (int)(5 * AppSettings.density), (int)(5 * AppSettings.density));
            LinearLayout.LayoutParams t1param = (LinearLayout.LayoutParams) t1.getLayoutParams();
            t1param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            t1param.height = (int)(38 * AppSettings.density);
            t1.setLayoutParams(t1param);
            t1.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
            t1.setCompoundDrawablePadding((int)(8 * AppSettings.density));
        }
    }
}
