/*
 * Flips the picker's line toggle, sets lineStyle to 1 when it becomes selected or 0 when it is
 * cleared, and updates the grid to match.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

final class FillToggleClickListener implements View.OnClickListener {
    FillToggleClickListener(ColorPicker picker) {
        panel = picker;
    }

    @Override
    public final void onClick(View view) {
        boolean selected;
        if (!panel.lineToggle.isSelected()) {
            selected = true;
        } else {
            selected = false;
        }
        panel.lineToggle.setSelected(selected);
        panel.lineStyle = selected ? 1 : 0;
        panel.updateGrid(selected);
    }


    final ColorPicker panel;
}
