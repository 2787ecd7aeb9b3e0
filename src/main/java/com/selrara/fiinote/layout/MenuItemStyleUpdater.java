/*
 * For the category_hotkeys layout only, restyles five rows that share one shape. In each row a
 * LinearLayout gets 6×scale top and bottom padding and a RadioButton gets 15-unit scaled text. A
 * TextView in the row is set to full width and wrap-content height, indented 60×scale from the
 * left and given 13-unit scaled text. Every lookup assumes the id exists with that widget type, so
 * a missing id or a different type throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * 多行配置实现 - 菜单项样式更新器
 */
public final class MenuItemStyleUpdater implements ViewConfigurer {

    @Override
    public void applyLayout(View view, int resourceId) {
        // Any other layout id returns at once and leaves the view unchanged.
        if (resourceId == R.layout.category_hotkeys) {
            LinearLayout item = (LinearLayout) view.findViewById(R.id.export);
            // setPadding writes all four sides, so the left and right padding are forced to 0 and
            // any horizontal padding from the XML is lost; at scale 1.5 the top and bottom are
            // (int)9.0 = 9 px.
            item.setPadding(0, (int) (AppSettings.scale * 6), 0, (int) (AppSettings.scale * 6));

            RadioButton rb = (RadioButton) view.findViewById(R.id.rbtn_check_list);
            // The size is 15*scale/scaledDensity sp; for example, scale 2.0 and scaledDensity 3.0
            // give 10 sp, which is drawn at 30 px.
            rb.setTextSize(AppSettings.scale * 15f / AppSettings.scaledDensity);

            TextView itemP = (TextView) view.findViewById(R.id.progress);
            // The cast requires this TextView's parent to be a LinearLayout; any other parent type
            // throws ClassCastException.
            LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) itemP.getLayoutParams();
            progressParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            progressParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // The 60×scale indent is truncated toward zero, so scale 1.33 gives (int)79.8 = 79 px.
            progressParams.leftMargin = (int) (AppSettings.scale * 60);
            // Writing the params back through setLayoutParams is what requests a new layout with
            // the changed width and margin.
            itemP.setLayoutParams(progressParams);
            itemP.setTextSize(AppSettings.scale * 13f / AppSettings.scaledDensity);

            // The second row repeats the first row's padding, text sizes and indent, reusing the
            // item, rb and itemP variables.
            item = (LinearLayout) view.findViewById(R.id.action_context_bar);
            item.setPadding(0, (int) (AppSettings.scale * 6), 0, (int) (AppSettings.scale * 6));

            rb = (RadioButton) view.findViewById(R.id.rbtn_select_item);
            rb.setTextSize(AppSettings.scale * 15f / AppSettings.scaledDensity);

            // This id comes from the androidx.loader R class, so it must still match a TextView
            // inside the inflated category_hotkeys view.
            itemP = (TextView) view.findViewById(androidx.loader.R.id.action_divider);
            progressParams = (LinearLayout.LayoutParams) itemP.getLayoutParams();
            progressParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            progressParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            progressParams.leftMargin = (int) (AppSettings.scale * 60);
            itemP.setLayoutParams(progressParams);
            itemP.setTextSize(AppSettings.scale * 13f / AppSettings.scaledDensity);

            // The container for the third row is also looked up by an androidx.loader id.
            item = (LinearLayout) view.findViewById(androidx.loader.R.id.notification_main_column_container);
            item.setPadding(0, (int) (AppSettings.scale * 6), 0, (int) (AppSettings.scale * 6));

            rb = (RadioButton) view.findViewById(R.id.scrollView);
            rb.setTextSize(AppSettings.scale * 15f / AppSettings.scaledDensity);

            itemP = (TextView) view.findViewById(R.id.scrollIndicatorDown);
            progressParams = (LinearLayout.LayoutParams) itemP.getLayoutParams();
            progressParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            progressParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            progressParams.leftMargin = (int) (AppSettings.scale * 60);
            itemP.setLayoutParams(progressParams);
            itemP.setTextSize(AppSettings.scale * 13f / AppSettings.scaledDensity);

            item = (LinearLayout) view.findViewById(R.id.toolbar);
            item.setPadding(0, (int) (AppSettings.scale * 6), 0, (int) (AppSettings.scale * 6));

            rb = (RadioButton) view.findViewById(R.id.rb_toolbar);
            rb.setTextSize(AppSettings.scale * 15f / AppSettings.scaledDensity);

            itemP = (TextView) view.findViewById(R.id.hotkey_item_label2);
            progressParams = (LinearLayout.LayoutParams) itemP.getLayoutParams();
            progressParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            progressParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            progressParams.leftMargin = (int) (AppSettings.scale * 60);
            itemP.setLayoutParams(progressParams);
            itemP.setTextSize(AppSettings.scale * 13f / AppSettings.scaledDensity);

            item = (LinearLayout) view.findViewById(R.id.menu);
            item.setPadding(0, (int) (AppSettings.scale * 6), 0, (int) (AppSettings.scale * 6));

            rb = (RadioButton) view.findViewById(R.id.rbtn_menu);
            rb.setTextSize(AppSettings.scale * 15f / AppSettings.scaledDensity);

            itemP = (TextView) view.findViewById(R.id.hotkey_item_label);
            progressParams = (LinearLayout.LayoutParams) itemP.getLayoutParams();
            progressParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            progressParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            progressParams.leftMargin = (int) (AppSettings.scale * 60);
            itemP.setLayoutParams(progressParams);
            itemP.setTextSize(AppSettings.scale * 13f / AppSettings.scaledDensity);
        }
    }

}
