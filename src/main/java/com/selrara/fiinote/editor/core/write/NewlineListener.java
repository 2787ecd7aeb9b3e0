/*
 * A repeat action that inserts a newline into the editor through categoryController each time it
 * fires.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.TouchRepeatAction;

final class NewlineListener implements TouchRepeatAction {

    final WriteController host;

    NewlineListener(WriteController host) {
        this.host = host;
    }

    @Override
    public final void perform() {
        this.host.editor.categoryController.insertText("\n", false, true);
    }
}
