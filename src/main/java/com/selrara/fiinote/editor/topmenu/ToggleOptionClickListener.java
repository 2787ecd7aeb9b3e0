package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * Flips the global display option tied to each button and mirrors it on the size cube. Turning an
 * option on records its drawable as the current background; turning it off resets the background.
 */
final class ToggleOptionClickListener implements View.OnClickListener {
    final MenuClickListener host;

    ToggleOptionClickListener(MenuClickListener listener) {
        this.host = listener;
    }

    @Override
    public final void onClick(View v) {
        // Starts true so the assignment flips the flag: it stays true only when the option was
        // off.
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
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.records) {
                if (AppSettings.showUnderline) {
                    z = false;
                }
                AppSettings.showUnderline = z;
                if (AppSettings.showUnderline) {
                    this.host.menuView.currentBackground = 2131099991;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, 2131099991, 2131099992);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.cancel) {
                if (AppSettings.showStrike) {
                    z = false;
                }
                AppSettings.showStrike = z;
                if (AppSettings.showStrike) {
                    this.host.menuView.currentBackground = 2131099834;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, 2131099834, 2131099835);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.delete) {
                // Italic flips only while the text style is unlocked, but the cube still shows the
                // current value either way.
                if (!this.host.menuView.activity.editor.textStyle.isLocked()) {
                    AppSettings.showItalic = !AppSettings.showItalic;
                }
                if (AppSettings.showItalic) {
                    this.host.menuView.currentBackground = 2131099969;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, 2131099969, 2131099970);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.redo) {
                // Modes 1 and 2 share styleMode, so turning one on turns the other off, and
                // pressing the active one returns it to 0.
                if (AppSettings.styleMode == 1) {
                    AppSettings.styleMode = 0;
                } else {
                    AppSettings.styleMode = 1;
                }
                if (AppSettings.styleMode == 1) {
                    this.host.menuView.currentBackground = 2131099941;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, 2131099941, 2131099942);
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
                    this.host.menuView.currentBackground = 2131100004;
                    this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, 2131100004, 2131100005);
                    return;
                }
                this.host.menuView.resetBackground();
            } else if (v.getId() == R.id.fire) {
                // Reset puts every option back to its default, including zoom 100 and pinned
                // false. It does not return early.
                this.host.menuView.currentBackground = 2131099905;
                this.host.menuView.setCubeDrawable(this.host.menuView.sizeCube, 2131099975, 2131099976);
                AppSettings.showGroups = false;
                AppSettings.showStrike = false;
                AppSettings.showUnderline = false;
                AppSettings.styleMode = 0;
                AppSettings.spacingMode = 0;
                AppSettings.showItalic = false;
                AppSettings.zoomLevel = 100;
                AppSettings.pinned = false;
            } else {
                // Other ids go to the scroll view's item handling, then the size label is redrawn.
                MenuScrollView.applyScale(v);
                this.host.menuView.updateSizeLabel();
            }
        }
    }
}
