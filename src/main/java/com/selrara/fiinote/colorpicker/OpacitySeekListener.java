/*
 * Maps the user's moves of the opacity bar to the picker's alphaValue through ColorPicker.blend
 * with the panel's opacity, then redraws the preview. Progress set from code is ignored.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;

final class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    OpacitySeekListener(ColorPicker picker) {
        panel = picker;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress,
                                        boolean fromUser) {
        if (fromUser) {
            panel.alphaValue = ColorPicker.blend(panel.opacity, progress);
            panel.preview.invalidate();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }


    final ColorPicker panel;
}
