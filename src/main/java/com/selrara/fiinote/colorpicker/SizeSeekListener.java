/*
 * Converts the user's moves of the size bar into the picker's penWidth through progressToValue and
 * redraws the preview; progress set from code is ignored.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;

final class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    SizeSeekListener(ColorPicker picker) {
        panel = picker;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress,
                                        boolean fromUser) {
        if (fromUser) {
            panel.penWidth = panel.progressToValue(progress);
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
