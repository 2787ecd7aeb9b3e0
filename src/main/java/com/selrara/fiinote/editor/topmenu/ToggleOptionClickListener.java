/*
 * Toggles global text-style flags in AppSettings from the style buttons and updates the host's
 * sizeCube to match. Nothing happens unless sizeCube and the current note are both set. Each
 * toggle flips its flag. When the flag ends up on, the drawable goes into currentBackground, the
 * cube gets its drawable pair and the method returns; when it ends up off, resetBackground runs.
 * The fire button restores every flag to its default, and any other id goes to applyScale and
 * updateSizeLabel.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class ToggleOptionClickListener implements View.OnClickListener {
    final MenuClickListener host;

    ToggleOptionClickListener(MenuClickListener listener) {
        this.host = listener;
    }

    @Override
    public final void onClick(View v) {
        // z is written into the tapped flag. It stays true unless that flag is already on, so the
        // assignment flips it; e.g. showGroups true gives z false.
        boolean z = true;
        if (this.host.menuView.sizeCube != null && AppSettings.currentNote != null) {
            if (v.getId() == R.id.groups) {
                if (AppSettings.showGroups) {
                    z = false;
                }
                AppSettings.showGroups = z;
                if (AppSettings.showGroups) {
                    this.host.menuView.currentBackground = R.drawable.abc_item_background_holo_light;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, R.drawable.abc_item_background_holo_light, R.drawable.abc_list_divider_material);
                    // Returning here skips resetBackground, which runs only when the flag ended up
                    // off.
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.records) {
                if (AppSettings.showUnderline) {
                    z = false;
                }
                AppSettings.showUnderline = z;
                if (AppSettings.showUnderline) {
                    this.host.menuView.currentBackground = R.drawable.cube_underline_dark;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, R.drawable.cube_underline_dark, R.drawable.cube_underline_light);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.cancel) {
                if (AppSettings.showStrike) {
                    z = false;
                }
                AppSettings.showStrike = z;
                if (AppSettings.showStrike) {
                    this.host.menuView.currentBackground = R.drawable.cube_strike_dark;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, R.drawable.cube_strike_dark, R.drawable.cube_strike_light);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.delete) {
                // Italic flips only when textStyle is not locked, yet the cube still follows the
                // current showItalic value.
                if (!this.host.menuView.activity.editor.textStyle.isLocked()) {
                    AppSettings.showItalic = !AppSettings.showItalic;
                }
                if (AppSettings.showItalic) {
                    this.host.menuView.currentBackground = R.drawable.cube_italic_dark;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, R.drawable.cube_italic_dark, R.drawable.cube_italic_light);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.redo) {
                // redo switches styleMode between 1 and 0, and clear switches it between 2 and 0.
                // Pressing clear while styleMode is 1 goes straight to 2.
                if (AppSettings.styleMode == 1) {
                    AppSettings.styleMode = 0;
                } else {
                    AppSettings.styleMode = 1;
                }
                if (AppSettings.styleMode == 1) {
                    this.host.menuView.currentBackground = R.drawable.cube_style1_dark;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, R.drawable.cube_style1_dark, R.drawable.cube_style1_light);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.clear) {
                if (AppSettings.styleMode == 2) {
                    AppSettings.styleMode = 0;
                } else {
                    AppSettings.styleMode = 2;
                }
                if (AppSettings.styleMode == 2) {
                    this.host.menuView.currentBackground = R.drawable.cube_style2_dark;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, R.drawable.cube_style2_dark, R.drawable.cube_style2_light);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.fire) {
                // currentBackground is set to cube_reset while the cube itself gets the plain
                // pair.
                this.host.menuView.currentBackground = R.drawable.cube_reset;
                this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                AppSettings.showGroups = false;
                AppSettings.showStrike = false;
                AppSettings.showUnderline = false;
                AppSettings.styleMode = 0;
                AppSettings.spacingMode = 0;
                AppSettings.showItalic = false;
                // zoomLevel returns to 100 along with the other defaults: every boolean flag,
                // pinned included, becomes false, and styleMode and spacingMode become 0.
                AppSettings.zoomLevel = 100;
                AppSettings.pinned = false;
            } else {
                // Any other id is handled by MenuScrollView.applyScale, after which the size label
                // is refreshed.
                MenuScrollView.applyScale(v);
                this.host.menuView.updateSizeLabel();
            }
        }
    }
}
