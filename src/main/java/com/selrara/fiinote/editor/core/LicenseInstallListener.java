package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedList;

/**
 * The missing-licence dialog's install button: the store page of the last package listed, the
 * most specific one installed, and the editor closes.
 */
final class LicenseInstallListener implements DialogInterface.OnClickListener {
	final Editor editor;
	final LinkedList<String> referrers;

	LicenseInstallListener(Editor editor, LinkedList<String> referrers) {
		this.editor = editor;
		this.referrers = referrers;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Activity activity = (Activity) editor.host;
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + referrers.getLast())));
		} catch (Exception e) {
		}
		activity.finish();
	}
}
