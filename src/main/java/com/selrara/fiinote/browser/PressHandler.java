/*
 * Runs the delayed long-press message from PressTouchListener. It sets longPressFired so that
 * listener skips the rest of the gesture, unpresses the view, then shows categories for the title
 * bar or clicks any other view.
 */
package com.selrara.fiinote.browser;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PressHandler extends Handler {

    final PressTouchListener owner;

    PressHandler(PressTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (owner.activity.isFinishing())
            return;

        final View v = (View) msg.obj;

        owner.longPressFired = true;

        v.setPressed(false);

        if (v == owner.activity.titleBar)
        	owner.activity.showCategories();
        else
            owner.activity.onButtonClick(v);
    }
}
