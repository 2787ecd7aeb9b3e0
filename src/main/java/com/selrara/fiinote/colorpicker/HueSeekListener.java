/*
 * Applies the user's moves of the hue bar to the ColorPicker. The progress becomes the hue in its
 * HSV array, and the color is rebuilt with the saturation and value already stored there. The same
 * slot, alpha and preview updates as in the plane listener follow.
 */
package com.selrara.fiinote.colorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

final class HueSeekListener implements SeekBar.OnSeekBarChangeListener {
    HueSeekListener(ColorPicker picker) {
        panel = picker;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress,
                                        boolean fromUser) {
        // Only the user's drags are applied; progress set from code does not run this update
        // again.
        if (fromUser) {
            panel.mTmpHsv[0] = progress;
            panel.hue = progress;
            panel.color = Color.HSVToColor(panel.mTmpHsv);

            // Modes 13 and 14 raise a nearly transparent alpha to 128
            if ((panel.mode == 14 || panel.mode == 13) && panel.alphaValue < 12.75f) {
                panel.alphaValue = 128;
                panel.alphaBar.setProgress(ColorPicker.alphaFor(panel.opacity, panel.alphaValue));
            }

            panel.setHueCursor(progress);
            // A selected slot of 8 or below, or none, moves the selection onto the custom view at
            // index 15.
            if (panel.selectedSlot <= 8) {
                if (panel.selectedSlot > 0) {
                    panel.colorViews[panel.selectedSlot - 1].setSelected(false);
                }
                panel.colorViews[15].setColor(panel.color);
                panel.colorViews[15].setSelected(true);
                ColorPicker.syncSlot(panel);
            }
            if (panel.selectedSlot > 0 && panel.selectedSlot - 1 < panel.colorViews.length) {
                panel.colorViews[panel.selectedSlot - 1].setColor(panel.color);
            }
            panel.updateAlphaBar();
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
