/*
 * Turns user drags of the seek bar into the picker's alpha, mapping progress linearly onto the
 * range from lowerBound to upperBound, then redraws the preview.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;

final class ColorSliderListener
        implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerPopup picker;
    final ColorPreview preview;

    ColorSliderListener(ColorPickerPopup dlg,
                        ColorPreview prev) {
        this.picker = dlg;
        this.preview = prev;
    }

    @Override
    public final void onProgressChanged(
            SeekBar bar, int progress,
            boolean fromUser) {
        // Changes made through setProgress are ignored; progress 0 gives lowerBound, 50 gives
        // upperBound and 25 the midpoint.
        if (fromUser) {
            picker.alpha = picker.lowerBound
                    + progress
                    * (picker.upperBound
                    - picker.lowerBound) / 50.0f;
            preview.invalidate();
        }
    }

    @Override
    public final void onStartTrackingTouch(
            SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(
            SeekBar bar) {
    }
}
