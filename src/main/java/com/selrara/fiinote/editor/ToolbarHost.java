package com.selrara.fiinote.editor;

import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;

/**
 * The calculator item of the selection menu: the result is the note's calculated total (0 for
 * none).
 */
public final class ToolbarHost {
	private final FiiNote note;

	public ToolbarHost(FiiNote note) {
		this.note = note;
	}

	public final boolean hasResult() {
		return note.calcResult != 0 && note.editor.badgeController != null;
	}

	public final void showResult() {
		note.editor.badgeController.showResult(CalcBlockEditor.getNumberFormat().format(note.calcResult));
	}
}
