/*
 * Opens a store page, then starts an uninstall request for each listed package name, then cancels
 * the dialog.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

final class UninstallOnClickListener implements DialogInterface.OnClickListener {
	final Editor editor;
	final LinkedList packageNames;

	UninstallOnClickListener(Editor editor, LinkedList packageNames) {
		this.editor = editor;
		this.packageNames = packageNames;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		boolean cn = false;
		try {
			// A zh language with CN country opens a web page; any other locale opens a market:
			// search URI. A failed locale read leaves cn false.
			cn = "zh".equals(Locale.getDefault().getLanguage()) && "CN".equals(Locale.getDefault().getCountry());
		} catch (Exception e) {}
		if (cn) {
			final Uri uri = Uri.parse("https://www.app.example");
			final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// startActivity failures, such as no app to handle the intent, are swallowed so the
			// later steps still run.
			try {
				((Activity) this.editor.host).startActivity(goToMarket);
			} catch (Exception e) {
			}
		} else {
			final Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
			final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				((Activity) this.editor.host).startActivity(goToMarket);
			} catch (Exception e) {
			}
		}
		// One intent per name, built as a package: URI and started in turn.
		Iterator i = this.packageNames.iterator();
		while (i.hasNext()) {
			final Uri uri = Uri.parse("package:"+i.next());
			Intent intent = null;
			// API 14 and above use the UNINSTALL_PACKAGE action; earlier releases use
			// ACTION_DELETE.
			if (Build.VERSION.SDK_INT>=14) {
				intent = new Intent("android.intent.action.UNINSTALL_PACKAGE", uri);
			} else {
				intent = new Intent(Intent.ACTION_DELETE, uri);
			}
			try {
				((Activity) this.editor.host).startActivity(intent);
			} catch (Exception e) {
			}
		}
		// Cancelled only after all intents are started, so any cancel listener runs last.
		dialog.cancel();
	}
}
