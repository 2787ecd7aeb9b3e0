package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;

final class CheckboxChoiceClickListener implements DialogInterface.OnClickListener {
	final ChoiceDialog owner;
	final boolean[] checked;

	CheckboxChoiceClickListener(ChoiceDialog owner, boolean[] checked) {
		this.owner = owner;
		this.checked = checked;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.state.selection = FileUtils.toMask(checked);
		owner.summaryView.setText(FileUtils
				.displayNameOf(owner.state.selection));
		dialog.dismiss();
	}
}
