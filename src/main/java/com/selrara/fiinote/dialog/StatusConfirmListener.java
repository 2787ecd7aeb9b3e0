package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirms a start-up status message that leaves the app unusable, such as missing storage: the
 * activity that showed it is closed.
 */
final class StatusConfirmListener implements DialogInterface.OnClickListener {
	final Context context;

	StatusConfirmListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (context instanceof Activity) {
			((Activity)context).finish();
		}
	}
}
