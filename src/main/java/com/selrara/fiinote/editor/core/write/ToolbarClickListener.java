/*
 * A click listener that hides the write controller whenever the view it is attached to is clicked.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {

    final WriteController host;

    ToolbarClickListener(WriteController host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        this.host.hide();
    }
}
