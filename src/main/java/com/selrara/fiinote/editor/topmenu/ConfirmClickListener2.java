/*
 * Undo action for the snackbar shown after select-all in CommandCallback: it hides the message
 * bar, then undoes the last step.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class ConfirmClickListener2 implements View.OnClickListener {
    final CommandCallback owner;

    ConfirmClickListener2(CommandCallback callback) {
        owner = callback;
    }

    @Override
    public final void onClick(View v) {
        this.owner.scroll.activity.messageBar.hide();
        this.owner.scroll.activity.undo.undo();
    }
}
