/*
 * Keeps one swatch selected at a time: choosing a swatch clears the previously selected one, marks
 * the new one, records its slot number and colour on the picker and redraws the preview.
 */
package com.selrara.fiinote.colorpicker;

final class ColorSwatchSelector
        implements ColorSelectionCallback {
    final ColorPickerPopup picker;
    final ColorView[] swatches;
    final ColorPreview preview;

    ColorSwatchSelector(ColorPickerPopup dlg, ColorView[] slots,
                        ColorPreview preview) {
        this.picker = dlg;
        this.swatches = slots;
        this.preview = preview;
    }

    @Override
    public final void onColorSelected(ColorView view) {
        // selectedSlot is 1-based; 0 means nothing selected yet
        if (picker.selectedSlot > 0
                && picker.selectedSlot - 1
                < swatches.length) {
            // Choosing the swatch that is already selected changes nothing.
            if (swatches[picker.selectedSlot
                    - 1] == view) return;
            swatches[picker.selectedSlot
                    - 1].setSelected(false);
        }
        view.setSelected(true);
        // The view tag must be a String holding the swatch's 1-based slot number, or the cast or
        // the parse throws.
        picker.selectedSlot = Integer
                .valueOf((String) view.getTag());
        picker.colorValue = view.getColor();
        preview.invalidate();
    }

    @Override
    public final void onPopupDismissed() {
    }
}
