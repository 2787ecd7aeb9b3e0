/*
 * Executing this action passes a DeferredAction wrapping this callback to
 * FileUtils.runWithPermission for the attachment bar's note; that DeferredAction opens the stored
 * item in the editor's picture view.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.canvas.element.DrawElement;

public final class ActionCallback implements ElementAction {
    final com.selrara.fiinote.editor.AttachmentBar owner;
    final DrawElement item;

    public ActionCallback(com.selrara.fiinote.editor.AttachmentBar owner, DrawElement item) {
        this.owner = owner;
        this.item = item;
    }

	@Override
	public final void execute() {
        com.selrara.fiinote.util.FileUtils.runWithPermission(owner.note, new DeferredAction(this), false);
	}
}
