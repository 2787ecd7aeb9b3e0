package com.selrara.fiinote.shortcut;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * When the launcher could not pin a shortcut, this takes the user to the home screen, where the
 * launcher adds shortcuts from its own list.
 */
final class PinFailedListener implements DialogInterface.OnClickListener {
	final Context context;

	PinFailedListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(home);
	}
}
