/*
 * Neutral button of the storage info dialog. It opens a second info dialog with the more-info
 * title and text, reaching the activity through the owning click listener.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.DialogUtils;

final class InfoNeutralListener implements DialogInterface.OnClickListener {

	final InfoClickListener owner;

	InfoNeutralListener(InfoClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DialogUtils.showInfoDialog(owner.note, R.string.more_info, owner.note.getString(R.string.more_info_text));
	}
}
