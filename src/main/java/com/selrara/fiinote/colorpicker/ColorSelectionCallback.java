/*
 * Receives a popup's color-view taps and its closing.
 */
package com.selrara.fiinote.colorpicker;

public interface ColorSelectionCallback {
    void onColorSelected(ColorView view);

    void onPopupDismissed();
}
