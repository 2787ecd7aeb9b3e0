/*
 * Sizes the editor top menu from AppSettings.scale when that layout is active. It handles six
 * LinearLayout panels, ten MyImageView buttons and ten text tabs. The method runs top to bottom
 * through the panels, setting each panel's params and then those of the views sized after it.
 * Image buttons first pass through FileUtils.prepareImageView, while text tabs get a scaled font
 * size instead. Nothing is read back or returned, and each view's params object is edited and then
 * written back with setLayoutParams.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.editor.topmenu.MyImageView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Implements ViewConfigurer for the editor top menu. Every size is a count of base units
 * multiplied by AppSettings.scale, so the whole menu scales together. Buttons and tabs are 40 by
 * 40 units, and each panel is 160 by 40, four buttons wide.
 */
public final class TopMenuLayoutAdjuster implements ViewConfigurer {
    /* Resizes the panels and buttons of this layout by the UI scale */
    @Override
    public void applyLayout(View view, int activeContentId) {
        // Any other layout id returns before any lookup, so views of other layouts are never cast
        // to the types used below.
        if (activeContentId != R.layout.editor_topmenu) return;

        // Panel 1
        LinearLayout panel1 = (LinearLayout) view.findViewById(R.id.panel3);
        // The panel numbers in these comments follow the order of this method, not the ids. This
        // one is looked up by id panel3, Panel 4 by panel1 and Panel 5 by panel2.
        LinearLayout.LayoutParams vp1 = (LinearLayout.LayoutParams) panel1.getLayoutParams();
        // With scale 2.5 this panel is 400 by 100 pixels. A scale of 1.33 gives 212.8 for the
        // width, which the int cast truncates to 212.
        vp1.width = (int) (AppSettings.scale * 160);
        vp1.height = (int) (AppSettings.scale * 40);
        panel1.setLayoutParams(vp1);

        // The cast throws ClassCastException unless the view with this id is a MyImageView. A
        // missing id makes findViewById return null, and the next call then throws
        // NullPointerException.
        MyImageView editor_topmenu_back = (MyImageView) view.findViewById(R.id.editor_topmenu_back);
        FileUtils.prepareImageView(editor_topmenu_back);
        // vp1 is reused for every button through Panel 3, each time reassigned from that button's
        // own params, so changing one button never touches another's object.
        vp1 = (LinearLayout.LayoutParams) editor_topmenu_back.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        // setLayoutParams is what requests a new layout pass; editing vp1 in place without it can
        // leave the old size on screen.
        editor_topmenu_back.setLayoutParams(vp1);

        MyImageView fullscreen = (MyImageView) view.findViewById(R.id.fullscreen);
        FileUtils.prepareImageView(fullscreen);
        vp1 = (LinearLayout.LayoutParams) fullscreen.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        fullscreen.setLayoutParams(vp1);

        MyImageView groups = (MyImageView) view.findViewById(R.id.groups);
        FileUtils.prepareImageView(groups);
        vp1 = (LinearLayout.LayoutParams) groups.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        groups.setLayoutParams(vp1);

        MyImageView note_menu = (MyImageView) view.findViewById(R.id.note_menu);
        FileUtils.prepareImageView(note_menu);
        vp1 = (LinearLayout.LayoutParams) note_menu.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        note_menu.setLayoutParams(vp1);

        // Panel 2
        LinearLayout panel_sep1 = (LinearLayout) view.findViewById(R.id.panel_sep1);
        LinearLayout.LayoutParams vpSep1 = (LinearLayout.LayoutParams) panel_sep1.getLayoutParams();
        // Every panel here gets the same 160 by 40 units, so at any scale all six come out equal
        // in size.
        vpSep1.width = (int) (AppSettings.scale * 160);
        vpSep1.height = (int) (AppSettings.scale * 40);
        panel_sep1.setLayoutParams(vpSep1);

        MyImageView editor_topmenu_keyboard = (MyImageView) view.findViewById(R.id.editor_topmenu_keyboard);
        FileUtils.prepareImageView(editor_topmenu_keyboard);
        // vp1 is reassigned from this button's params, so the panel's vpSep1 values written above
        // stay as they are.
        vp1 = (LinearLayout.LayoutParams) editor_topmenu_keyboard.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        editor_topmenu_keyboard.setLayoutParams(vp1);

        MyImageView editor_topmenu_keyboard_toolbar = (MyImageView) view.findViewById(R.id.editor_topmenu_keyboard_toolbar);
        FileUtils.prepareImageView(editor_topmenu_keyboard_toolbar);
        vp1 = (LinearLayout.LayoutParams) editor_topmenu_keyboard_toolbar.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        editor_topmenu_keyboard_toolbar.setLayoutParams(vp1);

        MyImageView panel_sep1_image3 = (MyImageView) view.findViewById(R.id.panel_sep1_image3);
        FileUtils.prepareImageView(panel_sep1_image3);
        vp1 = (LinearLayout.LayoutParams) panel_sep1_image3.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        panel_sep1_image3.setLayoutParams(vp1);

        MyImageView panel_sep1_image4 = (MyImageView) view.findViewById(R.id.panel_sep1_image4);
        FileUtils.prepareImageView(panel_sep1_image4);
        vp1 = (LinearLayout.LayoutParams) panel_sep1_image4.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        panel_sep1_image4.setLayoutParams(vp1);

        // Panel 3
        LinearLayout panel_sep2 = (LinearLayout) view.findViewById(R.id.panel_sep2);
        LinearLayout.LayoutParams vpSep2 = (LinearLayout.LayoutParams) panel_sep2.getLayoutParams();
        vpSep2.width = (int) (AppSettings.scale * 160);
        vpSep2.height = (int) (AppSettings.scale * 40);
        // This panel keeps the full 160-unit width, though only two 40-unit buttons are sized
        // after it.
        panel_sep2.setLayoutParams(vpSep2);

        MyImageView editor_topmenu_emoji = (MyImageView) view.findViewById(R.id.editor_topmenu_emoji);
        FileUtils.prepareImageView(editor_topmenu_emoji);
        vp1 = (LinearLayout.LayoutParams) editor_topmenu_emoji.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        editor_topmenu_emoji.setLayoutParams(vp1);

        MyImageView editor_topmenu_gallery = (MyImageView) view.findViewById(R.id.editor_topmenu_gallery);
        FileUtils.prepareImageView(editor_topmenu_gallery);
        vp1 = (LinearLayout.LayoutParams) editor_topmenu_gallery.getLayoutParams();
        vp1.width = (int) (AppSettings.scale * 40);
        vp1.height = (int) (AppSettings.scale * 40);
        editor_topmenu_gallery.setLayoutParams(vp1);

        // Panel 4
        LinearLayout panel_sep3 = (LinearLayout) view.findViewById(R.id.panel1);
        LinearLayout.LayoutParams vpSep3 = (LinearLayout.LayoutParams) panel_sep3.getLayoutParams();
        vpSep3.width = (int) (AppSettings.scale * 160);
        vpSep3.height = (int) (AppSettings.scale * 40);
        // From this panel on, every view sized is a TextView. None of them passes through
        // FileUtils.prepareImageView.
        panel_sep3.setLayoutParams(vpSep3);

        TextView editor_tab = (TextView) view.findViewById(R.id.editor_tab);

        // vp is a separate variable from vp1 and serves only the text tabs from here to the end,
        // reassigned from each tab's own params.
        LinearLayout.LayoutParams vp = (LinearLayout.LayoutParams) editor_tab.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab.setLayoutParams(vp);
        // setTextSize(float) takes sp, so dividing by scaledDensity turns scale times 11 pixels
        // into sp. With scale 2 and scaledDensity 2.625 the call gets about 8.38 sp, which the
        // view draws at 22 pixels.
        editor_tab.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_h1 = (TextView) view.findViewById(R.id.editor_tab_h1);

        vp = (LinearLayout.LayoutParams) editor_tab_h1.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_h1.setLayoutParams(vp);
        editor_tab_h1.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_h2 = (TextView) view.findViewById(R.id.editor_tab_h2);

        vp = (LinearLayout.LayoutParams) editor_tab_h2.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_h2.setLayoutParams(vp);
        editor_tab_h2.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_h3 = (TextView) view.findViewById(R.id.editor_tab_h3);

        vp = (LinearLayout.LayoutParams) editor_tab_h3.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_h3.setLayoutParams(vp);
        editor_tab_h3.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        // Panel 5
        LinearLayout panel_sep4 = (LinearLayout) view.findViewById(R.id.panel2);
        // This panel is looked up by id panel2. As with each panel here, its params are written
        // before those of the tabs sized after it.
        LinearLayout.LayoutParams vpSep4 = (LinearLayout.LayoutParams) panel_sep4.getLayoutParams();
        vpSep4.width = (int) (AppSettings.scale * 160);
        vpSep4.height = (int) (AppSettings.scale * 40);
        panel_sep4.setLayoutParams(vpSep4);

        TextView editor_tab_h4 = (TextView) view.findViewById(R.id.editor_tab_h4);

        vp = (LinearLayout.LayoutParams) editor_tab_h4.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_h4.setLayoutParams(vp);
        editor_tab_h4.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_h5 = (TextView) view.findViewById(R.id.editor_tab_h5);

        vp = (LinearLayout.LayoutParams) editor_tab_h5.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_h5.setLayoutParams(vp);
        editor_tab_h5.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_h6 = (TextView) view.findViewById(R.id.editor_tab_h6);

        vp = (LinearLayout.LayoutParams) editor_tab_h6.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_h6.setLayoutParams(vp);
        editor_tab_h6.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        // The view found is the one with id editor_tab_tab4. It is sized and given text size like
        // every other tab.
        TextView panel_sep4_tab4 = (TextView) view.findViewById(R.id.editor_tab_tab4);

        vp = (LinearLayout.LayoutParams) panel_sep4_tab4.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        panel_sep4_tab4.setLayoutParams(vp);
        panel_sep4_tab4.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        // Panel 6
        LinearLayout panel_sep5 = (LinearLayout) view.findViewById(R.id.panel_sep5);
        // Like Panel 3, this panel stays 160 units wide, though only two tabs are sized after it.
        LinearLayout.LayoutParams vpSep5 = (LinearLayout.LayoutParams) panel_sep5.getLayoutParams();
        vpSep5.width = (int) (AppSettings.scale * 160);
        vpSep5.height = (int) (AppSettings.scale * 40);
        panel_sep5.setLayoutParams(vpSep5);

        TextView editor_tab_p = (TextView) view.findViewById(R.id.editor_tab_p);

        vp = (LinearLayout.LayoutParams) editor_tab_p.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_p.setLayoutParams(vp);
        editor_tab_p.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);

        TextView editor_tab_ol = (TextView) view.findViewById(R.id.editor_tab_ol);

        vp = (LinearLayout.LayoutParams) editor_tab_ol.getLayoutParams();
        vp.width = (int) (AppSettings.scale * 40);
        vp.height = (int) (AppSettings.scale * 40);
        editor_tab_ol.setLayoutParams(vp);
        // The last tab uses the same formula as the rest, so every tab label in this menu comes
        // out at scale times 11 pixels.
        editor_tab_ol.setTextSize(AppSettings.scale * 11 / AppSettings.scaledDensity);
    }
}
