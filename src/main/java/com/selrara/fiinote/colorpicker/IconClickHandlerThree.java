/*
 * Routes a tap on a pen icon to the picker's selectPen, handing over the preview and seek bar
 * stored at construction so both can be updated.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.ImageView;
import android.widget.SeekBar;

final class IconClickHandlerThree implements ThumbApplier {
    final ColorPickerPopup picker;
    final ColorPreview preview;
    final SeekBar seekBar;

    IconClickHandlerThree(ColorPickerPopup dlg,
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
