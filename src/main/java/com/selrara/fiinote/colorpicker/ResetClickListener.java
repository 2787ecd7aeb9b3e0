/*
 * Zeroes the picker's alpha value and the alpha bar together, then redraws the preview so it shows
 * the reset.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    ResetClickListener(ColorPicker picker) {
        panel = picker;
    }

    @Override
    public final void onClick(View view) {
        panel.alphaValue = 0;
        panel.alphaBar.setProgress(0);
        panel.preview.invalidate();
    }


    final ColorPicker panel;
}
