/*
 * Handles the hex color dialog: it shows the current color's six RGB digits for editing and
 * applies the confirmed value. It accepts six or eight hex digits and sets the picker's color
 * through FileUtils.applyAlpha with 255. An eighth-digit alpha moves the alpha bar. Slots, hue
 * controls and preview are then refreshed as the plane and hue listeners do. Invalid input shows a
 * toast and leaves the picker unchanged.
 */
package com.selrara.fiinote.colorpicker;

import android.graphics.Color;
import android.view.View;

import com.selrara.fiinote.dialog.InputCallbacks;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class HexInputDialogCallback implements InputCallbacks {
    HexInputDialogCallback(HexInputClickListener listener, String hex) {
        owner = listener;
        hexText = hex;
    }

    @Override
    public final void onConfirm(View view) {
        String hex = ((android.widget.EditText) view.findViewById(R.id.input_field))
                .getText().toString().trim();
        int color;
        // Lengths other than 6 or 8, such as "FFF", are rejected before any parsing.
        if (hex.length() != 6 && hex.length() != 8) {
            android.widget.Toast
                    .makeText(owner.activity, R.string.invalid_value, android.widget.Toast.LENGTH_LONG)
                    .show();
        } else {
            try {
                // Eight digits starting with 8 to F exceed int range, so they are parsed as a long
                // and narrowed to keep the ARGB bits.
                color = (int) Long.parseLong(hex, 16);
            } catch (Exception e) {
                android.widget.Toast
                        .makeText(owner.activity, R.string.invalid_value, android.widget.Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // Example: 80FF0000 gives alpha 0x80 = 128, while six digits carry no alpha and count
            // as 255.
            int alpha = hex.length() == 8 ? (color >> 24) & 0xFF : 255;
            int argb = FileUtils.applyAlpha(255, color);
            // Six digits that give back the current color change nothing; eight digits always
            // apply, so an alpha-only edit still moves the bar.
            if (hex.length() != 6 || owner.panel.color != argb) {
                owner.panel.color = argb;
                // A disabled alpha bar keeps its position.
                if (owner.panel.alphaBar.isEnabled()) {
                    owner.panel.alphaBar.setProgress(ColorPicker.alphaFor(owner.panel.opacity, alpha));
                }

                if (owner.panel.selectedSlot <= 8) {
                    if (owner.panel.selectedSlot > 0) {
                        owner.panel.colorViews[owner.panel.selectedSlot - 1]
                                .setSelected(false);
                    }
                    owner.panel.colorViews[15].setColor(owner.panel.color);
                    owner.panel.colorViews[15].setSelected(true);
                    ColorPicker.syncSlot(owner.panel);
                }
                if (owner.panel.selectedSlot > 0 && owner.panel.selectedSlot - 1 < owner.panel.colorViews.length) {
                    owner.panel.colorViews[owner.panel.selectedSlot - 1].setColor(owner.panel.color);
                }
                // The hue is derived again from the new color, so the hue bar and cursor follow
                // the typed value.
                Color.colorToHSV(owner.panel.color, owner.panel.mTmpHsv);
                int hue = (int) owner.panel.mTmpHsv[0];
                owner.panel.updateHueCursor();
                owner.panel.setHueProgress(hue);
                owner.panel.setHueCursor(hue);
                owner.panel.updateAlphaBar();
                owner.panel.preview.invalidate();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, View view1) {
        android.widget.EditText editText = (android.widget.EditText) view
                .findViewById(R.id.input_field);
        // substring(2) drops the two alpha digits of the 8-digit string, and selecting 0 to 6
        // highlights all six remaining digits for overwriting.
        editText.setText(hexText.substring(2));
        editText.setSelection(0, 6);
    }

    @Override
    public final void onCancel(View view) {
    }

    @Override
    public final void onNeutral(View view) {
    }


    final HexInputClickListener owner;
    final String hexText;
}
