package com.selrara.fiinote.commonviews;

import android.view.View;

final class PatternModeClickListener implements View.OnClickListener {
    final LockScreenController controller;

    PatternModeClickListener(LockScreenController lockScreenController) {
        this.controller = lockScreenController;
    }

    @Override
    public final void onClick(View view) {
        this.controller.statusText.setText(2131296536);
        this.controller.lockPatternView.setInputMode(1);
        this.controller.mode = 5;
    }
}
