/*
 * Opens a dialog for editing the current color as hex text; HexInputDialogCallback fills in and
 * handles the dialog.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.dialog.InputDialog2;
import com.wallet.univer.R;

final class HexInputClickListener implements View.OnClickListener {
    HexInputClickListener(ColorPicker picker, Activity activity) {
        panel = picker;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String hex = Integer.toHexString(panel.color).toUpperCase();
        // toHexString drops leading zeros, so a color with an alpha below 0x10 gives fewer than 8
        // digits and opens no dialog.
        if (hex.length() == 8) {
            InputDialog2 dialog = new InputDialog2(activity,
                    activity.getString(R.string.hex_op),
                    0, 1,
                    null,
                    activity.getString(android.R.string.ok),
                    new HexInputDialogCallback(this, hex));
            dialog.show();
        }
    }


    final ColorPicker panel;
    final Activity activity;
}
