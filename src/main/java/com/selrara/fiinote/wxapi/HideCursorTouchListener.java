package com.selrara.fiinote.wxapi;

import android.view.MotionEvent;
import android.view.View;

final class HideCursorTouchListener implements View.OnTouchListener {
    final CursorHandle owner;

    HideCursorTouchListener(CursorHandle owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The panel closes on the press itself, so the rest of the gesture cannot reach the
        // editor under it. hide() also inserts any ink still in the write area.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            owner.hide();
        return true;
    }
}
