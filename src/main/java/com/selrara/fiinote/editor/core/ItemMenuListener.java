/*
 * Menu for the overlay marker at index. Choice 0 removes it and 1 scrolls to it. The second-last
 * label opens a picker and the last sends key 6. Any other choice moves the marker to position
 * which − 2. Removals and moves end with markDirty and a thumbnail rebuild; the other branches
 * return before that.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.storage.AppSettings;

final class ItemMenuListener implements MenuItemListener {
	final int index;
	final String[] labels;
	final Editor editor;

	ItemMenuListener(Editor editor, int index, String[] labels) {
		this.editor = editor;
		this.index = index;
		this.labels = labels;
	}

	@Override
	public final boolean onItemSelected(int which) {
		if (which == 0) {
			this.editor.activity.getEditorMode().beginChange();
			AppSettings.currentNote.body.overlay.removeAt(this.index);
		} else if (which == 1) {
			float scale = AppSettings.currentNote.scaleFactor(this.editor.activity.getViewWidth());
			final Marker item = AppSettings.currentNote.body.overlay.items[this.index];
			// Near an edge the view centres on the marker's centre; otherwise it scrolls to the
			// whole rect.
			if (this.editor.pageBar.isNearEdge(item.rect, scale)) {
				this.editor.pageBar.scrollToPoint(item.rect.centerX(), item.rect.centerY(), scale, 500);
			} else {
				this.editor.pageBar.scrollToRect(item.rect, scale, 500);
			}
			return true;
		} else if (which == this.labels.length - 2) {
			if (AppSettings.currentNote.body.overlay.items[this.index].view == null)
				this.editor.activity.getEditorSettings().startPicker(this.index + 801);
			return true;
		} else if (which == this.labels.length - 1) {
			this.editor.activity.handleKey(6, false);
			if (AppSettings.getPrefs((Context) this.editor.activity).confirmOnExit)
				this.editor.touchHandler.reset();
			return true;
		} else {
			final Marker item = AppSettings.currentNote.body.overlay.items[this.index];
			// The view is recorded for undo before it is cleared.
			if (item.view != null) {
				this.editor.activity.getEditorMode().record(item);
				item.view = null;
			}
			// Example: which 4 targets index 2; when that equals the current index, no undo step
			// or reorder happens.
			if (which-2 != this.index) {
				this.editor.activity.getEditorMode().beginChange();
				AppSettings.currentNote.body.overlay.removeAt(this.index);
				AppSettings.currentNote.body.overlay.insertAt(item, which-2);
			}
		}
		AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
		this.editor.pageBar.rebuildThumbs();
		return true;
	}

	@Override
	public final void onDismiss() {

	}

}
