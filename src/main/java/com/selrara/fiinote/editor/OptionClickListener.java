/*
 * Dialog button handler that shows the guide text through the note's guide, passing true, and then
 * cancels the dialog.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.DialogInterface;

final class OptionClickListener implements DialogInterface.OnClickListener {

	final FiiNote note;

	OptionClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		note.guide.showText(R.string.guide_text, true);
		dialog.cancel();
	}
}
