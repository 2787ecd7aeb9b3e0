/*
 * Click handler for the secondary view that shows the handwriting panel when it is hidden and
 * hides it when it is shown.
 */
package com.selrara.fiinote.wxapi;

import android.view.View;

final class EditorClickListener implements View.OnClickListener {
    final CursorHandle owner;

    EditorClickListener(CursorHandle owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.toggle();
    }
}
