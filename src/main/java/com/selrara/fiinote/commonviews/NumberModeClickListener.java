package com.selrara.fiinote.commonviews;

import android.view.View;

final class NumberModeClickListener implements View.OnClickListener {
    final LockScreenController controller;

    NumberModeClickListener(LockScreenController lockScreenController) {
        this.controller = lockScreenController;
    }

    @Override
    public final void onClick(View view) {
        this.controller.statusText.setText(2131296536);
        this.controller.lockPatternView.setInputMode(0);
        this.controller.mode = 2;
    }
}
