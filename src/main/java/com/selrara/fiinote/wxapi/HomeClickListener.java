/*
 * Click handler for the home button that hides the host's handwriting panel.
 */
package com.selrara.fiinote.wxapi;

import android.view.View;

final class HomeClickListener implements View.OnClickListener {
    final CursorHandle owner;

    HomeClickListener(CursorHandle owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.host.hidePanel();
    }
}
