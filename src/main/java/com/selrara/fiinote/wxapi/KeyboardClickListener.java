package com.selrara.fiinote.wxapi;

import android.view.View;

final class KeyboardClickListener implements View.OnClickListener {
    final FiiKeyboard keyboard;

    KeyboardClickListener(FiiKeyboard kb) {
        keyboard = kb;
    }

    @Override
    public final void onClick(View v) {
        // Any click refreshes both panels, the key panel first and then the toolbar: what they
        // show depends on whether the note is still empty.
        keyboard.handwritingPanel.updateVisibility();
        keyboard.handwritingPanel.toolbar.invalidate();
    }
}
