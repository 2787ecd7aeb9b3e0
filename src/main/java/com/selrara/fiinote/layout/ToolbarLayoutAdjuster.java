/*
 * Sizes the toolbar tab layout from AppSettings.scale when that layout is active. It handles three
 * LinearLayout panels, four text tabs and seven image buttons, and sets each to a fixed count of
 * base units times the scale. Image buttons first pass through FileUtils.prepareImageView, while
 * the text tabs get a scaled font size instead. Every view is looked up by id under the given
 * view, and its LinearLayout.LayoutParams are edited and written back, so each id must exist in
 * that layout and sit in a LinearLayout parent.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Resizes the panels, tabs and buttons of the toolbar layout by the UI scale.
 */
public final class ToolbarLayoutAdjuster implements ViewConfigurer {
    /* Resizes the panels, tabs and buttons of this layout by the UI scale */
    @Override
    public void applyLayout(View view, int activeContentId) {
        // Any other layout id returns before any lookup, so no view under view is cast or changed.
        if (activeContentId != R.layout.toolbar_tabs) return;

        LinearLayout panel1 = (LinearLayout) view.findViewById(R.id.panel1);
        LinearLayout.LayoutParams vp1 = (LinearLayout.LayoutParams) panel1.getLayoutParams();
        // 160 units equals four 40-unit buttons side by side. With scale 2 the panel becomes 320
        // by 80 pixels, and the int cast drops any fraction.
        vp1.width = (int) (AppSettings.scale * 160);
        vp1.height = (int) (AppSettings.scale * 40);
        panel1.setLayoutParams(vp1);

        TextView editor_tab = (TextView) view.findViewById(R.id.editor_tab);

        // vp is reused for each tab but always reassigned from that tab's own getLayoutParams, so
        // no params object is shared between views.
        LinearLayout.LayoutParams vp = (LinearLayout.LayoutParams) editor_tab.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab.setLayoutParams(vp);
        // setTextSize(float) reads its value in sp, so dividing the wanted pixel size by
        // scaledDensity makes the drawn text scale times 11 pixels. For example, with scale 3 and
        // scaledDensity 3 the call gets 11 sp, which is drawn at 33 pixels.
        editor_tab.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_alt = (TextView) view.findViewById(R.id.editor_tab_alt);

        vp = (LinearLayout.LayoutParams) editor_tab_alt.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_alt.setLayoutParams(vp);
        editor_tab_alt.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_h6 = (TextView) view.findViewById(R.id.editor_tab_h6);

        vp = (LinearLayout.LayoutParams) editor_tab_h6.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_h6.setLayoutParams(vp);
        editor_tab_h6.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_ol = (TextView) view.findViewById(R.id.editor_tab_ol);

        vp = (LinearLayout.LayoutParams) editor_tab_ol.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_ol.setLayoutParams(vp);
        editor_tab_ol.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        LinearLayout panel2 = (LinearLayout) view.findViewById(R.id.panel2);
        // vp2 first holds this panel's params. Once they are written back it is repointed to each
        // button's own params in turn.
        LinearLayout.LayoutParams vp2 = (LinearLayout.LayoutParams) panel2.getLayoutParams();
        vp2.width = (int) (AppSettings.scale * 160);
        vp2.height = (int) (AppSettings.scale * 40);
        panel2.setLayoutParams(vp2);

        ImageView editor_topmenu_keyboard = (ImageView) view.findViewById(R.id.tabs_keyboard);
        // Unlike the text tabs, image buttons pass through FileUtils.prepareImageView before
        // sizing and get no text size.
        FileUtils.prepareImageView(editor_topmenu_keyboard);
        vp2 = (LinearLayout.LayoutParams) editor_topmenu_keyboard.getLayoutParams();
        vp2.width = (int) (AppSettings.scale * 40);
        vp2.height = (int) (AppSettings.scale * 40);
        editor_topmenu_keyboard.setLayoutParams(vp2);

        ImageView lnk = (ImageView) view.findViewById(R.id.toolbar_link_icon);
        FileUtils.prepareImageView(lnk);
        vp2 = (LinearLayout.LayoutParams) lnk.getLayoutParams();
        vp2.width = (int) (AppSettings.scale * 40);
        vp2.height = (int) (AppSettings.scale * 40);
        lnk.setLayoutParams(vp2);

        ImageView editor_topmenu_keyboard_toolbar = (ImageView) view.findViewById(R.id.tabs_keyboard_toolbar);
        FileUtils.prepareImageView(editor_topmenu_keyboard_toolbar);
        vp2 = (LinearLayout.LayoutParams) editor_topmenu_keyboard_toolbar.getLayoutParams();
        vp2.width = (int) (AppSettings.scale * 40);
        vp2.height = (int) (AppSettings.scale * 40);
        editor_topmenu_keyboard_toolbar.setLayoutParams(vp2);

        // Like every button here, this one is 40 by 40 units, so at scale 1.5 it becomes 60 by 60
        // pixels.
        ImageView panel2_image4 = (ImageView) view.findViewById(R.id.panel2_image4);
        FileUtils.prepareImageView(panel2_image4);
        vp2 = (LinearLayout.LayoutParams) panel2_image4.getLayoutParams();
        vp2.width = (int) (AppSettings.scale * 40);
        vp2.height = (int) (AppSettings.scale * 40);
        panel2_image4.setLayoutParams(vp2);

        // This panel holds three buttons, so it is narrower
        LinearLayout panel3 = (LinearLayout) view.findViewById(R.id.panel3);
        // 120 units is three 40-unit buttons wide. At scale 1.5 that is 180 pixels wide and 60
        // high.
        LinearLayout.LayoutParams vp3 = (LinearLayout.LayoutParams) panel3.getLayoutParams();
        vp3.width = (int) (AppSettings.scale * 120);
        vp3.height = (int) (AppSettings.scale * 40);
        panel3.setLayoutParams(vp3);

        ImageView panel3_image1 = (ImageView) view.findViewById(R.id.panel3_image1);
        FileUtils.prepareImageView(panel3_image1);
        vp3 = (LinearLayout.LayoutParams) panel3_image1.getLayoutParams();
        vp3.width = (int) (AppSettings.scale * 40);
        vp3.height = (int) (AppSettings.scale * 40);
        panel3_image1.setLayoutParams(vp3);

        ImageView panel3_image2 = (ImageView) view.findViewById(R.id.panel3_image2);
        FileUtils.prepareImageView(panel3_image2);
        vp3 = (LinearLayout.LayoutParams) panel3_image2.getLayoutParams();
        vp3.width = (int) (AppSettings.scale * 40);
        vp3.height = (int) (AppSettings.scale * 40);
        panel3_image2.setLayoutParams(vp3);

        ImageView up = (ImageView) view.findViewById(R.id.up);
        FileUtils.prepareImageView(up);
        vp3 = (LinearLayout.LayoutParams) up.getLayoutParams();
        vp3.width = (int) (AppSettings.scale * 40);
        vp3.height = (int) (AppSettings.scale * 40);
        // Writing the params back is what requests layout for this last button; editing vp3 alone
        // would not.
        up.setLayoutParams(vp3);
    }
}
