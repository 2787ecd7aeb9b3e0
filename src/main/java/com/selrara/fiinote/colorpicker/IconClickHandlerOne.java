/*
 * Routes a tap on a pen icon to the picker's selectPen, passing along the preview and seek bar
 * captured at construction so the picker can update both.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.ImageView;
import android.widget.SeekBar;

final class IconClickHandlerOne implements ThumbApplier {
    final ColorPickerPopup picker;
    final ColorPreview preview;
    final SeekBar seekBar;

    IconClickHandlerOne(ColorPickerPopup dlg,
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
