package com.selrara.fiinote.wxapi;

import android.view.View;

final class DragToolbarClickListener implements View.OnClickListener {
    final CursorHandle owner;

    DragToolbarClickListener(CursorHandle owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The label points down: a tap puts the panel away, as dragging it down does.
        owner.hide();
    }
}
