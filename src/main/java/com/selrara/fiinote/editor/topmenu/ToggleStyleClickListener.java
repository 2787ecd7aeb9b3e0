/*
 * Shows on the host's fillCube whether the editor's text style has the property tied to the tapped
 * button. Each button queries editor.textStyle (isOption1 to isOption4, hasStyle 1 and 2, hasSpan
 * 1, 3 and 4). A true result sets a highlighted drawable pair, otherwise the plain pair. The fire
 * button clears formatting first, and any other id applies the scale and passes
 * AppSettings.zoomLevel to setZoom. It uses the same button ids as the AppSettings toggles but
 * assigns no AppSettings field itself. Nothing happens unless fillCube and the current note are
 * set.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class ToggleStyleClickListener implements View.OnClickListener {
    final MenuClickListener host;

    ToggleStyleClickListener(MenuClickListener listener) {
        this.host = listener;
    }

    @Override
    public final void onClick(View v) {
        // Plain dark drawable, used at zoom 100 only when the note is dark.
        int color = R.drawable.cube_plain_dark;
        if (this.host.menuView.fillCube != null && AppSettings.currentNote != null) {
            if (v.getId() == R.id.groups) {
                // Every style branch follows one pattern: a true query shows its highlighted pair,
                // and false falls back to cube_plain_dark and cube_plain_light.
                if (this.host.menuView.activity.editor.textStyle.isOption1()) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.abc_item_background_holo_light, R.drawable.abc_list_divider_material);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else if (v.getId() == R.id.records) {
                if (this.host.menuView.activity.editor.textStyle.isOption2()) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_underline_dark, R.drawable.cube_underline_light);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else if (v.getId() == R.id.cancel) {
                if (this.host.menuView.activity.editor.textStyle.isOption3()) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_strike_dark, R.drawable.cube_strike_light);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else if (v.getId() == R.id.delete) {
                if (this.host.menuView.activity.editor.textStyle.isOption4()) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_italic_dark, R.drawable.cube_italic_light);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else if (v.getId() == R.id.redo) {
                // hasStyle is asked for 1 and 2, the same styleMode values that
                // ToggleOptionClickListener assigns for the redo and clear buttons.
                if (this.host.menuView.activity.editor.textStyle.hasStyle(1)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_style1_dark, R.drawable.cube_style1_light);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else if (v.getId() == R.id.clear) {
                if (this.host.menuView.activity.editor.textStyle.hasStyle(2)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_style2_dark, R.drawable.cube_style2_light);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else if (v.getId() == R.id.fire) {
                // Formatting is cleared before the cube is set, and the cube always ends plain
                // whatever clearFormatting does.
                this.host.menuView.activity.editor.textStyle.clearFormatting();
                this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
            } else if (v.getId() == R.id.aoa_portrait) {
                // Span checks use 1, 3 and 4 for the portrait, landscape and content buttons, and
                // each span drawable is passed for both slots of the pair.
                if (this.host.menuView.activity.editor.textStyle.hasSpan(1)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_span1, R.drawable.cube_span1);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else if (v.getId() == R.id.aoa_landscape) {
                if (this.host.menuView.activity.editor.textStyle.hasSpan(3)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_span3, R.drawable.cube_span3);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else if (v.getId() == R.id.content) {
                if (this.host.menuView.activity.editor.textStyle.hasSpan(4)) {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_span4, R.drawable.cube_span4);
                } else {
                    this.host.menuView.setCubeDrawable(this.host.menuView.fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
                }
            } else {
                // AppSettings.zoomLevel is read only after applyScale(v) has run, then handed to
                // setZoom.
                MenuScrollView.applyScale(v);
                this.host.menuView.activity.editor.textStyle.setZoom(AppSettings.zoomLevel);
                // At exactly 100 the cube shows a plain drawable and returns: a light note gets
                // cube_plain_light, a dark note cube_plain_dark.
                if (AppSettings.zoomLevel == 100) {
                    this.host.menuView.fillCube.setDrawable(this.host.menuView.activity.getResources().getDrawable(!AppSettings.currentNote.isDark() ? R.drawable.cube_plain_light : color));
                    return;
                }
                // Other levels show text formatted from zoomLevel / 100; e.g. 150 becomes 1.5
                // before percentFormat applies.
                this.host.menuView.fillCube.setText(MenuScrollView.percentFormat.format(((float) AppSettings.zoomLevel) / 100.0f));
            }
        }
    }
}
