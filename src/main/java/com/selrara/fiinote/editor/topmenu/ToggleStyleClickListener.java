package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * Refreshes the fill cube after a style button. Each id shows its own drawable pair while its
 * style is active on the text style, and the shared default pair otherwise.
 */
final class ToggleStyleClickListener implements View.OnClickListener {
    final MenuClickListener host;

    ToggleStyleClickListener(MenuClickListener listener) {
        this.host = listener;
    }

    @Override
    public final void onClick(View v) {
        // Only read in the last branch, as the drawable for dark notes at zoom 100.
        int color = 2131099975;
        // Does nothing without a fill cube or an open note. The last branch reads the current
        // note.
        if (this.host.menuView.fillCube != null && AppSettings.currentNote != null) {
            if (v.getId() == R.id.groups) {
                if (this.host.menuView.activity.editor.textStyle.isOption1()) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.abc_item_background_holo_light, R.drawable.abc_list_divider_material);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else if (v.getId() == R.id.records) {
                if (this.host.menuView.activity.editor.textStyle.isOption2()) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099991, 2131099992);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else if (v.getId() == R.id.cancel) {
                if (this.host.menuView.activity.editor.textStyle.isOption3()) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099834, 2131099835);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else if (v.getId() == R.id.delete) {
                if (this.host.menuView.activity.editor.textStyle.isOption4()) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099969, 2131099970);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else if (v.getId() == R.id.redo) {
                if (this.host.menuView.activity.editor.textStyle.hasStyle(1)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099941, 2131099942);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else if (v.getId() == R.id.clear) {
                if (this.host.menuView.activity.editor.textStyle.hasStyle(2)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131100004, 2131100005);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else if (v.getId() == R.id.fire) {
                // The reset button clears every option first, so the cube always goes back to the
                // default pair.
                this.host.menuView.activity.editor.textStyle.clearFormatting();
                this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
            } else if (v.getId() == R.id.aoa_portrait) {
                if (this.host.menuView.activity.editor.textStyle.hasSpan(1)) {
                    // The span cases pass the same drawable twice, so one image serves both
                    // states.
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099841, 2131099841);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else if (v.getId() == R.id.aoa_landscape) {
                if (this.host.menuView.activity.editor.textStyle.hasSpan(3)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131100011, 2131100011);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else if (v.getId() == R.id.content) {
                if (this.host.menuView.activity.editor.textStyle.hasSpan(4)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131100012, 2131100012);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, 2131099975, 2131099976);
                }
            } else {
                // Any other id counts as a zoom item: the scroll view handles the click, then the
                // text style takes the new zoom level.
                MenuScrollView.applyScale(v);
                this.host.menuView.activity.editor.textStyle.setZoom(AppSettings.zoomLevel);
                // At exactly 100 the cube shows an icon instead of a number, with one drawable for
                // light notes and another for dark ones.
                if (AppSettings.zoomLevel == 100) {
                    this.host.menuView.fillCube.setDrawable(this.host.menuView.activity.getResources().getDrawable(!AppSettings.currentNote.isDark() ? 2131099976 : color));
                    return;
                }
                // Other levels are shown as a fraction: 150 becomes 1.5 for the percent format.
                this.host.menuView.fillCube.setText(MenuScrollView.percentFormat.format(((float) AppSettings.zoomLevel) / 100.0f));
            }
        }
    }
}
