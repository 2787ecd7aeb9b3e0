package com.selrara.fiinote.util;

/**
 * Save hooks that the editor calls on whoever hosts it (the note activity or the keyboard).
 */
public interface EditorHost {
	/** Called after an edit. */
	void autoSave();

	/** Whether the open note needs saving (NoteDocument.needsSave). */
	boolean checkLicense(boolean showWarn);

	/** Saves the open note; false when that failed. */
	boolean checkAndUse(boolean showWarn, boolean optional);

	void setModified(boolean modified);

	boolean isModified();
}
