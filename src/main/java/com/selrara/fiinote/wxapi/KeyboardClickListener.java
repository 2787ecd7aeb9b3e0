package com.selrara.fiinote.wxapi;

import android.view.View;

final class KeyboardClickListener implements View.OnClickListener {
    final FiiKeyboard keyboard;

    KeyboardClickListener(FiiKeyboard kb) {
        keyboard = kb;
    }

    @Override
    public final void onClick(View v) {
        // Any click refreshes both panels, the key panel first and then the toolbar.
        keyboard.keyPanel.refresh();
        keyboard.toolbarPanel.refresh();
    }
}
