package com.selrara.fiinote.editor.gesture2;

import android.content.Context;

/**
 * What the trial dialog of ShowDialogClickListener reads from the view that shows the offer.
 */
interface EditorHost {
	Context getContext();

	/** The text of the trial dialog. */
	String getMessage();
}
