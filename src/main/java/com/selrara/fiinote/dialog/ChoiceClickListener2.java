/*
 * Handles a pick from a single-choice list: it stores the tapped row as the owner's style index,
 * shows that row's label from AppSettings.choiceLabels, and dismisses the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;

final class ChoiceClickListener2 implements
		android.content.DialogInterface.OnClickListener {

	private final ChoiceClickListener owner;

	ChoiceClickListener2(ChoiceClickListener choiceClickListener) {
		owner = choiceClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the tapped row, so it must be a valid index into choiceLabels.
		owner.choice.styleIndex = which;
		owner.label.setText(AppSettings.choiceLabels[owner.choice.styleIndex]);
		dialog.dismiss();
	}
}
