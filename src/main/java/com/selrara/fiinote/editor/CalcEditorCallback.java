/*
 * Recomputes calculation results for the current note when its text changes, and reports whether
 * calculation may run at all.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.editor.core.calc.CalcCallback;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.AppSettings;

final class CalcEditorCallback implements CalcCallback {

	final FiiNote note;

	CalcEditorCallback(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onCalcChanged() {
		NoteDocument doc = AppSettings.currentNote;
		// Runs only for a note with a positive display mode, in edit mode 0 or 6 or a mode the
		// block-type check accepts. Text and visible text must also be the same object, since the
		// check compares references.
		if (doc != null && doc.displayMode > 0 && (note.editMode == 6 || note.editMode == 0 || EditorBlockTypes.isMode1Or2Or7(note.editMode)) && doc.text == doc.visibleText) {
			// The sample count is reset so that recalculate fills the samples from empty.
			note.editor.calcTouchHandler.samples.size = 0;
			note.calcResult = CalcBlockEditor.recalculate(note, doc.text, note.editor.calcTouchHandler.samples).getValue();
			note.editor.invalidate();
			note.refreshTitle();
		}
	}

	@Override
	public final boolean canCalc() {
		return note.calcEnabled && !note.calcBusy;
	}
}
