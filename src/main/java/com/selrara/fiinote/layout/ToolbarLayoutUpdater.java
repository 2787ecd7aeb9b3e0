/*
 * For the list_context_bar layout only, gives five bars (ctx_bar, ctx_bar2, ctx_bar3, ctx_bar4 and
 * table2) a size of 160×scale by 40×scale. Each button and label it sizes gets a 40×scale square.
 * Each MyImageView button passes through FileUtils.setupImageView before its size is written, and
 * each label gets text of 11 scaled units. Any other id leaves the view unchanged, while a missing
 * id or a parent that is not a LinearLayout throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.topmenu.MyImageView;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * 多行配置实现 - 工具栏布局更新器
 */
public final class ToolbarLayoutUpdater implements ViewConfigurer {

    @Override
    public void applyLayout(View view, int resourceId) {
        // Other layout ids fall through with no changes.
        if (resourceId == R.layout.list_context_bar) {
            LinearLayout table = (LinearLayout) view.findViewById(R.id.ctx_bar);
            LinearLayout.LayoutParams tableParams = (LinearLayout.LayoutParams) table.getLayoutParams();
            // At scale 1.5 the bar is 240 by 60 px, and four 40×scale cells match its 160×scale
            // width.
            tableParams.width = (int) (AppSettings.scale * 160);
            // The bar height equals the 40×scale cell height.
            tableParams.height = (int) (AppSettings.scale * 40);
            table.setLayoutParams(tableParams);

            MyImageView button = (MyImageView) view.findViewById(R.id.select_btn);
            // setupImageView runs before the params are read, so the width and height written next
            // replace any size it may set.
            FileUtils.setupImageView(button);
            // The cast requires the button's parent to be a LinearLayout; any other parent type
            // throws ClassCastException.
            LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 40);
            buttonParams.height = (int) (AppSettings.scale * 40);
            // setLayoutParams is needed to make the view lay out again with the new size, because
            // editing the params object alone does not request a layout.
            button.setLayoutParams(buttonParams);

            // The same setup-then-resize steps follow for delete_btn, groups and tag_btn, giving
            // four buttons at 40×scale each.
            button = (MyImageView) view.findViewById(R.id.delete_btn);
            FileUtils.setupImageView(button);
            buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 40);
            buttonParams.height = (int) (AppSettings.scale * 40);
            button.setLayoutParams(buttonParams);

            button = (MyImageView) view.findViewById(R.id.groups);
            FileUtils.setupImageView(button);
            buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 40);
            buttonParams.height = (int) (AppSettings.scale * 40);
            button.setLayoutParams(buttonParams);

            button = (MyImageView) view.findViewById(R.id.tag_btn);
            FileUtils.setupImageView(button);
            buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 40);
            buttonParams.height = (int) (AppSettings.scale * 40);
            button.setLayoutParams(buttonParams);

            LinearLayout table2 = (LinearLayout) view.findViewById(R.id.ctx_bar2);
            // buttonParams now holds ctx_bar2's params, and the same scaled 160 by 40 size is
            // applied to that bar.
            buttonParams = (LinearLayout.LayoutParams) table2.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 160);
            buttonParams.height = (int) (AppSettings.scale * 40);
            table2.setLayoutParams(buttonParams);

            // Three buttons, pin_btn, lock_btn and readonly_btn, are sized next; together they are
            // 120×scale wide against the bar's 160×scale.
            button = (MyImageView) view.findViewById(R.id.pin_btn);
            FileUtils.setupImageView(button);
            buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 40);
            buttonParams.height = (int) (AppSettings.scale * 40);
            button.setLayoutParams(buttonParams);

            button = (MyImageView) view.findViewById(R.id.lock_btn);
            FileUtils.setupImageView(button);
            buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 40);
            buttonParams.height = (int) (AppSettings.scale * 40);
            button.setLayoutParams(buttonParams);

            button = (MyImageView) view.findViewById(R.id.readonly_btn);
            FileUtils.setupImageView(button);
            buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 40);
            buttonParams.height = (int) (AppSettings.scale * 40);
            button.setLayoutParams(buttonParams);

            // ctx_bar3 gets the same 160×scale by 40×scale size, and its table3 variable is used
            // only here.
            LinearLayout table3 = (LinearLayout) view.findViewById(R.id.ctx_bar3);
            buttonParams = (LinearLayout.LayoutParams) table3.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 160);
            buttonParams.height = (int) (AppSettings.scale * 40);
            table3.setLayoutParams(buttonParams);

            // From here the cells are TextViews, so there is no setupImageView call, but each one
            // also gets a text size of 11×scale/scaledDensity sp.
            TextView tv = (TextView) view.findViewById(R.id.pin_txt);
            LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            // Each size is truncated on its own, so at scale 1.33 a cell is (int)53.2 = 53 px and
            // a bar is (int)212.8 = 212 px, which four cells fill exactly.
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            // With scale 2.0 and scaledDensity 2.0 this text is 11 sp, which is drawn at 22 px.
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            tv = (TextView) view.findViewById(R.id.lock_txt);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            tv = (TextView) view.findViewById(R.id.readonly_txt);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            // editor_tab_h3 is the fourth 40×scale label in this group, after pin_txt, lock_txt
            // and readonly_txt.
            tv = (TextView) view.findViewById(R.id.editor_tab_h3);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            // table2 is reassigned to ctx_bar4, so the reference to ctx_bar2 is no longer held
            // after this line.
            table2 = (LinearLayout) view.findViewById(R.id.ctx_bar4);
            buttonParams = (LinearLayout.LayoutParams) table2.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 160);
            buttonParams.height = (int) (AppSettings.scale * 40);
            table2.setLayoutParams(buttonParams);

            // Four labels come next, export_txt, color_txt, editor_tab_h6 and editor_tab_tab4, at
            // 40×scale each for 160×scale in total.
            tv = (TextView) view.findViewById(R.id.export_txt);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            tv = (TextView) view.findViewById(R.id.color_txt);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            tv = (TextView) view.findViewById(R.id.editor_tab_h6);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            tv = (TextView) view.findViewById(R.id.editor_tab_tab4);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            // table2 is reassigned again, now to the view whose id is table2, and it gets the same
            // 160×scale by 40×scale size as the other bars.
            table2 = (LinearLayout) view.findViewById(R.id.table2);
            buttonParams = (LinearLayout.LayoutParams) table2.getLayoutParams();
            buttonParams.width = (int) (AppSettings.scale * 160);
            buttonParams.height = (int) (AppSettings.scale * 40);
            table2.setLayoutParams(buttonParams);

            // Only two labels follow, editor_tab_p and editor_tab_ol, which take 80×scale of width
            // in all.
            tv = (TextView) view.findViewById(R.id.editor_tab_p);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);

            tv = (TextView) view.findViewById(R.id.editor_tab_ol);
            tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.width = (int) (AppSettings.scale * 40);
            tvParams.height = (int) (AppSettings.scale * 40);
            tv.setLayoutParams(tvParams);
            tv.setTextSize(AppSettings.scale * 11f / AppSettings.scaledDensity);
        }
    }
}
