/*
 * Flips the stroke group's selected state, sets the picker's dotted flag to its opposite, and
 * redraws the preview.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

import com.wallet.univer.R;

final class PreviewToggleClickListener implements View.OnClickListener {
    PreviewToggleClickListener(ColorPicker picker) {
        panel = picker;
    }

    @Override
    public final void onClick(View view) {
        boolean selected;
        if (!panel.penOptions.findViewById(R.id.strokeGroup)
                .isSelected()) {
            selected = true;
        } else {
            selected = false;
        }
        panel.penOptions.findViewById(R.id.strokeGroup).setSelected(
                selected);
        // A selected group means a solid stroke, so dotted is true only while the group is
        // cleared.
        panel.dotted = !selected;
        panel.preview.invalidate();
    }


    final ColorPicker panel;
}
