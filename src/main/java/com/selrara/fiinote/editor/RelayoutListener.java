/*
 * Re-lays out the note when the decor view's measured size changes. It uses the last width and
 * height in AppSettings as shared state to detect a real change. It then updates orientation,
 * panel, menu, layout, selection handle and quick bar in turn.
 */
package com.selrara.fiinote.editor;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrara.fiinote.storage.AppSettings;

final class RelayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final FiiNote note;

	RelayoutListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onGlobalLayout() {
		// Acts only while the note's status is 0.
		if (note.status != 0) {
			return;
		}
		View decor = note.getWindow().getDecorView();
		int w = decor.getMeasuredWidth();
		int h = decor.getMeasuredHeight();
		// A zero size means the view is not measured yet. An unchanged size means this layout pass
		// needs no relayout.
		if (w == 0 || h == 0 || (w == AppSettings.lastWidth && h == AppSettings.lastHeight)) {
			return;
		}
		Log.d("FreeNote", "onConfigurationChanged relayout");
		AppSettings.lastWidth = w;
		AppSettings.lastHeight = h;
		// Landscape requires strictly greater width, so a square window counts as not landscape.
		note.landscape = AppSettings.lastWidth > AppSettings.lastHeight;
		note.dataCache.resetPanel();
		note.topMenu.openMenu(note.editMode != 0, AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
		note.relayout();
		note.editor.selectionHandle.reset();
		if (note.quickBar.isShowing()) {
			note.quickBar.show(note.quickBar.actionButton, false, false);
		}
		// Text is reflowed only when the preference allows it and the editor reports it can
		// relayout.
		if (AppSettings.getPrefs(note).autoRelayout && note.editor.canRelayout()) {
			note.relayoutText(false);
		}
	}
}
