/*
 * Turns the checkbox states into a mask and stores it in the filter owner's sizeIndex. It then
 * refreshes the label from that mask and closes the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;

final class CheckboxChoiceClickListener implements DialogInterface.OnClickListener {
	final FilterClickListener owner;
	final boolean[] checked;

	CheckboxChoiceClickListener(FilterClickListener owner, boolean[] checked) {
		this.owner = owner;
		this.checked = checked;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The array is read at click time, so the mask reflects the boxes as they stand when the
		// button is pressed.
		owner.owner.sizeIndex = FileUtils.toMask(checked);
		owner.label.setText(FileUtils
				.displayNameOf(owner.owner.sizeIndex));
		dialog.dismiss();
	}
}
