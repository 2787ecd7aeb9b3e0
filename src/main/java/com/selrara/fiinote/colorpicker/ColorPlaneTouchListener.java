/*
 * Turns touches on the saturation/value plane into a color on the shared ColorPicker. Down and
 * move events are clamped to the hueWidth by hueHeight area, with x mapped to saturation and y to
 * value. The result then goes to the cursor, the slot views, the alpha bar and the preview. A down
 * event also moves a palette selection onto the custom view and stops the enclosing ScrollView
 * from taking the gesture.
 */
package com.selrara.fiinote.colorpicker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.wallet.univer.R;

final class ColorPlaneTouchListener implements View.OnTouchListener {
    ColorPlaneTouchListener(ColorPicker picker) {
        panel = picker;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            if (x < 0) {
                x = 0;
            }
            if (x > panel.hueWidth) {
                x = panel.hueWidth;
            }
            if (y < 0) {
                y = 0;
            }
            if (y > panel.hueHeight) {
                y = panel.hueHeight;
            }

            // Example: with hueWidth 200 and hueHeight 100, a touch at (50, 25) gives saturation
            // 0.25 and value 0.75; the top edge is full value.
            panel.saturation = 1.0f / panel.hueWidth * x;
            panel.value = 1.0f - 1.0f / panel.hueHeight * y;
            panel.color = panel.hsvToColor();

            // Modes 13 and 14 raise a nearly transparent alpha to 128
            if ((panel.mode == 14 || panel.mode == 13) && panel.alphaValue < 12.75f) {
                panel.alphaValue = 128;
                panel.alphaBar.setProgress(ColorPicker.alphaFor(panel.opacity, panel.alphaValue));
            }

            panel.moveHueCursor((int) x, (int) y);

            if (action == MotionEvent.ACTION_DOWN) {
                // A selected slot of 8 or below, or none, hands over to the custom view at index
                // 15, which takes the new color and the selection before syncSlot runs.
                if (panel.selectedSlot <= 8) {
                    if (panel.selectedSlot > 0) {
                        panel.colorViews[panel.selectedSlot - 1]
                                .setSelected(false);
                    }
                    panel.colorViews[15].setColor(panel.color);
                    panel.colorViews[15].setSelected(true);
                    ColorPicker.syncSlot(panel);
                }
                // Without this, the scroll container would intercept the drag and scroll instead
                // of moving the cursor.
                if (panel.view instanceof ScrollView) {
                    ((ScrollView) panel.view)
                            .requestDisallowInterceptTouchEvent(true);
                } else {
                    ((ScrollView) panel.view
                            .findViewById(R.id.standard))
                            .requestDisallowInterceptTouchEvent(true);
                }
            }

            // The bounds check stops a slot number past the end of the view array from indexing
            // out of range.
            if (panel.selectedSlot > 0 && panel.selectedSlot - 1 < panel.colorViews.length) {
                panel.colorViews[panel.selectedSlot - 1].setColor(panel.color);
            }

            panel.updateAlphaBar();
            panel.preview.invalidate();
        }
        // Consumes every event, including up and cancel, so the whole gesture stays with this
        // view.
        return true;
    }


    final ColorPicker panel;
}
