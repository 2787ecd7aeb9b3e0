/*
 * Click handler that opens a cancelable single-choice dialog of style names and hands the user's
 * pick to ChoiceClickListener2.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ChoiceClickListener implements View.OnClickListener {
	final ViewOptionsDialog choice;

	final Context context;

	final TextView label;

	ChoiceClickListener(ViewOptionsDialog choice, Context context, TextView label) {
		this.choice = choice;
		this.context = context;
		this.label = label;

	}

	@Override
	public final void onClick(View v) {
		// The preselected row is the owner's styleIndex, so it must be a valid index into
		// AppSettings.styleNames, or -1 for no preselected row.
		FileUtils.dialogBuilder(context).setTitle(R.string.style).setSingleChoiceItems(AppSettings.styleNames, choice.styleIndex, new ChoiceClickListener2(this)).setCancelable(true).show();
	}

}
