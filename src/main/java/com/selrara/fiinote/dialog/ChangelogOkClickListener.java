package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Closes the changelog and opens the app's store page, where the new version is installed.
 */
final class ChangelogOkClickListener implements DialogInterface.OnClickListener {
	final ChangelogDialog owner;
	final Context context;

	ChangelogOkClickListener(ChangelogDialog owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (Exception e) {
		}
	}
}
