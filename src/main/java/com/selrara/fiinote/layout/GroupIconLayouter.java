/*
 * Resizes a stack of image views in the tools_popup layout and leaves any other layout untouched.
 * It sets seven 36dp tall views, and after each one except the last an 8dp strip, all stretched to
 * parent width with -1 (MATCH_PARENT). Every view after root gets a -4dp top margin that pulls it
 * up by 4dp. Only the 36dp views pass through FileUtils.setupImageView; the strips are only
 * resized. Each size is a dp value times AppSettings.density, cast to int.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class GroupIconLayouter implements ViewConfigurer {
    // Sizes the stacked group icons and their pattern strips by the display density.
    @Override
    public final void applyLayout(View view, int layoutId) {
        if (layoutId == R.layout.tools_popup) {
            // root is the only view whose top margin is left as the layout defined it; the -4dp
            // shift starts with the strip after it.
            ImageView iv = view.findViewById(R.id.root);
            FileUtils.setupImageView(iv);
            // This cast throws ClassCastException unless root's parent is a LinearLayout, and the
            // same holds for every view resized below.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            // The int cast truncates: at density 2.75 the 36dp views get 99px and the 8dp strips
            // 22px.
            p.height = (int)(36.0F * AppSettings.density);
            iv.setLayoutParams(p);
            // The params variable is reused, but each view's own params are fetched fresh, so no
            // size carries over from the previous view.
            iv = view.findViewById(R.id.rpatt);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(8.0F * AppSettings.density);
            // The margin is truncated toward zero: -4dp is -11px at density 2.75, and -5px rather
            // than -6px at density 1.3.
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            // From here the code repeats one pattern: a 36dp view shifted up 4dp, then its 8dp
            // strip shifted up 4dp.
            iv = view.findViewById(R.id.box);
            FileUtils.setupImageView(iv);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(36.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.bpatt);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(8.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.groups);
            FileUtils.setupImageView(iv);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(36.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.gpatt);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(8.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.groups2);
            FileUtils.setupImageView(iv);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(36.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.gpatt2);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(8.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.box2);
            FileUtils.setupImageView(iv);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(36.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.bpatt2);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(8.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            // editor_topmenu_keyboard_toolbar gets the same 36dp height and -4dp shift as the
            // other tall views, followed by the rpatt2 strip.
            iv = view.findViewById(R.id.editor_topmenu_keyboard_toolbar);
            FileUtils.setupImageView(iv);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(36.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.rpatt2);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(8.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
            // panel_sep1_image3 ends the stack and, unlike the other tall views, has no strip
            // after it.
            iv = view.findViewById(R.id.panel_sep1_image3);
            FileUtils.setupImageView(iv);
            p = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p.width = -1;
            p.height = (int)(36.0F * AppSettings.density);
            p.topMargin = (int)(-4.0F * AppSettings.density);
            iv.setLayoutParams(p);
        }
    }
}
