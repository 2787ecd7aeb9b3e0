/*
 * Sets the brush paint size from the size buttons and updates the loading icon and the bottom bar.
 * The x5, x20 and x40 buttons pass 5, 20 and 40 to setPaintSize20, and text_view passes -1. Each
 * of them then reapplies the picker colors, swaps the icon by note darkness, animates it and
 * redraws the editor. Any other id resets selectionHandle. Finally, text_view shows the bottom bar
 * and starts the handle animation, while every other id hides it. Nothing runs unless loadingIcon
 * and the current note are set.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ZoomClickListener implements View.OnClickListener {
    final MenuClickListener host;

    ZoomClickListener(MenuClickListener listener) {
        this.host = listener;
    }

    @Override
    public final void onClick(View v) {
        // Icon used by the three size buttons when the note is dark.
        int color = R.drawable.qg_loading_9;
        if (this.host.menuView.loadingIcon != null && AppSettings.currentNote != null) {
            boolean darkMode = AppSettings.currentNote.isDark();
            if (v.getId() == R.id.x5) {
                this.host.menuView.activity.brushPrefs.setPaintSize20(5.0f);
                // applyColors receives brushPrefs only after the new size has been set.
                ColorRegistry.ColorPickerBinder.current.applyColors(this.host.menuView.activity, this.host.menuView.activity.brushPrefs);
                this.host.menuView.loadingIcon.setImageResource(!darkMode ? R.drawable.qg_sdk_icon_correct : color);
                FileUtils.animateView(this.host.menuView.loadingIcon);
                this.host.menuView.activity.editor.invalidate();
            } else if (v.getId() == R.id.x20) {
                this.host.menuView.activity.brushPrefs.setPaintSize20(20.0f);
                ColorRegistry.ColorPickerBinder.current.applyColors(this.host.menuView.activity, this.host.menuView.activity.brushPrefs);
                this.host.menuView.loadingIcon.setImageResource(!darkMode ? R.drawable.qg_sdk_icon_correct : color);
                FileUtils.animateView(this.host.menuView.loadingIcon);
                this.host.menuView.activity.editor.invalidate();
            } else if (v.getId() == R.id.x40) {
                this.host.menuView.activity.brushPrefs.setPaintSize20(40.0f);
                ColorRegistry.ColorPickerBinder.current.applyColors(this.host.menuView.activity, this.host.menuView.activity.brushPrefs);
                this.host.menuView.loadingIcon.setImageResource(!darkMode ? R.drawable.qg_sdk_icon_correct : color);
                FileUtils.animateView(this.host.menuView.loadingIcon);
                this.host.menuView.activity.editor.invalidate();
            } else if (v.getId() == R.id.text_view) {
                this.host.menuView.activity.brushPrefs.setPaintSize20(-1.0f);
                ColorRegistry.ColorPickerBinder.current.applyColors(this.host.menuView.activity, this.host.menuView.activity.brushPrefs);
                // text_view uses its own icon pair: qg_loading_10 for dark notes, qg_loading_2 for
                // light ones.
                this.host.menuView.loadingIcon.setImageResource(darkMode ? R.drawable.qg_loading_10 : R.drawable.qg_loading_2);
                FileUtils.animateView(this.host.menuView.loadingIcon);
                this.host.menuView.activity.editor.invalidate();
            } else {
                // Ids other than the four buttons only reset the selection handle, then reach the
                // bottom-bar hide below.
                this.host.menuView.activity.editor.selectionHandle.reset();
            }
            // The bottom bar stays shown only for text_view; the return skips the hide.
            if (v.getId() == R.id.text_view) {
                this.host.menuView.activity.bottomBar.show();
                this.host.menuView.activity.editor.selectionHandle.startAnimation(0, true, 0);
                return;
            }
            this.host.menuView.activity.bottomBar.hide();
        }
    }
}
