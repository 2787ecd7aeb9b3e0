package com.selrara.fiinote.editor;

import com.selrara.fiinote.editor.core.Editor;

/**
 * The popups over the page: the hint panel, the page bar and the text box. Only one thing shows
 * at a time, so a bar that comes up closes them, and bar 0 also closes the open panel.
 * anchorPosition is where the panel host stood when the bar came up, so that a tap in the bar
 * can scroll back there.
 */
public final class PopupController {
	private final FiiNote note;
	public int anchorPosition;

	public PopupController(FiiNote note) {
		this.note = note;
	}

	/**
	 * Closes the popups over the page before the caller shows its own bar; which 0 (no bar) also
	 * closes the open panel. The colour bars are the colour picker (ScrollFrameLayout.showColorPicker)
	 * and the page bar is PageBar, which their callers open themselves.
	 */
	public final void show(int which, int options, int flags) {
		hideAll();
		anchorPosition = note.dataCache.getScrollX();
		if (which == 0 && note.dataCache.isPanelShown())
			note.dataCache.closePanel();
		note.editor.invalidate();
	}

	public final void showAt(int which) {
		show(which, 0, 0);
	}

	public final void hideAll() {
		Editor editor = note.editor;
		if (editor.hintPanel != null && editor.hintPanel.isShowing())
			editor.hintPanel.hide(false);
		if (editor.pageBar != null && editor.pageBar.isShowing())
			editor.pageBar.hidePanel(false);
		if (editor.gestureHandler != null && editor.gestureHandler.isShowing())
			editor.gestureHandler.close();
	}

	public final boolean isShowing() {
		Editor editor = note.editor;
		return editor.hintPanel != null && editor.hintPanel.isShowing()
				|| editor.pageBar != null && editor.pageBar.isShowing()
				|| editor.gestureHandler != null && editor.gestureHandler.isShowing();
	}
}
