package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.storage.AppSettings;

/**
 * A tap on "+ A" of a selected text box enlarges it by a quarter about its top left corner.
 */
final class SingleMenuCloseListener implements View.OnClickListener {
	final SelectionHandler handler;

	SingleMenuCloseListener(SelectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		if (handler.note.readOnly) return;
		for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null; item = (DrawElement) item.next) {
			if (item.visible && item instanceof TextBox2) {
				float left = item.bounds.left, top = item.bounds.top;
				item.transformBy(1.25F, 0.0F, 0.0F, 0.0F, left, top, handler.view.matrix);
				handler.note.undo.recordTransform(item, 1.25F, 0.0F, 0.0F, left, top);
				((TextBox2) item).clearLayout();
			}
		}
		AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
		handler.view.textRenderer.refresh();
	}
}
