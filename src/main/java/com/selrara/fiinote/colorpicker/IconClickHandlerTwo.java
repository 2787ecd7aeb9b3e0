/*
 * Forwards a pen icon tap to the picker's selectPen together with the preview and seek bar it was
 * built with, so the picker can update both.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.ImageView;
import android.widget.SeekBar;

final class IconClickHandlerTwo implements ThumbApplier {
    final ColorPickerPopup picker;
    final ColorPreview preview;
    final SeekBar seekBar;

    IconClickHandlerTwo(ColorPickerPopup dlg,
                        ColorPreview prev, SeekBar sb) {
        this.picker = dlg;
        this.preview = prev;
        this.seekBar = sb;
    }

    @Override
    public final void apply(ImageView btn) {
        picker.selectPen(btn, preview, seekBar);
    }
}
