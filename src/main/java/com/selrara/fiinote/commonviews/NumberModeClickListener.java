/*
 * Button handler that returns the lock overlay to the first entry of a new lock. It sets input
 * mode 0 and mode 2, so the next entry becomes the value to confirm.
 */
package com.selrara.fiinote.commonviews;

import com.wallet.univer.R;
import android.view.View;

final class NumberModeClickListener implements View.OnClickListener {
    final LockScreenController controller;

    NumberModeClickListener(LockScreenController lockScreenController) {
        this.controller = lockScreenController;
    }

    @Override
    public final void onClick(View view) {
        this.controller.statusText.setText(R.string.lock_draw_new_pattern);
        this.controller.lockPatternView.setInputMode(0);
        this.controller.mode = 2;
    }
}
