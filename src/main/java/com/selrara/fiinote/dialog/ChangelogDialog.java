/*
 * Builds an alert dialog with a custom header and a WebView body. The header holds a status line
 * and a reload button, and the WebView shows the server's changelog page for the given version.
 * ChangelogChromeClient writes load progress into messageView, ReloadClickListener reloads the
 * same WebView, and show() arranges button styling through DialogUtils. show() relies on the
 * dialog field, which is set only at the end of the constructor.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.transfer.DownloadResult;

public final class ChangelogDialog {
	/**
	 * Created as the last step of the constructor; read by show() and by ChangelogShowListener.
	 */
	AlertDialog dialog;
	/**
	 * The header's title view, reused as the load status line by ChangelogChromeClient.
	 */
	TextView messageView;

	public ChangelogDialog(Context context, DownloadResult changelog) {
		View headerView = ViewInflater.inflate4(context,
				R.layout.dialog_common_header);
		messageView = (TextView) headerView.findViewById(R.id.title);
		messageView.setText(R.string.message_standby);
		((Button) headerView.findViewById(R.id.comment))
				.setText(R.string.message_reload);

		WebView web = new WebView(context);
		WebSettings settings = web.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		// setDisplayZoomControls exists only from API level 11.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			settings.setDisplayZoomControls(true);
		}
		settings.setBuiltInZoomControls(true);
		if (android.os.Build.VERSION.SDK_INT >= 7) {
			settings.setAppCacheEnabled(false);
		}
		web.setWebChromeClient(new ChangelogChromeClient(this));
		web.setWebViewClient(new WebViewClient());
		web.loadUrl("https://"
				+ AppSettings.serverHost
				+ "/changelog.jsp?os=0&v="
				+ changelog.version
				+ "&lang="
				+ AppSettings.language
				+ "-"
				+ AppSettings.country);
		((Button) headerView.findViewById(R.id.comment))
				.setOnClickListener(new ReloadClickListener(this, web));

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context)
				.setCustomTitle(headerView)
				.setView(web)
				.setCancelable(true)
				.setOnCancelListener(new NoOpCancelListener3(this))
				.setNegativeButton(android.R.string.cancel,
						new DismissClickListener(this));
		int okLabel = R.string.page_gmail_import_installed;
		builder.setPositiveButton(okLabel,
				new ChangelogOkClickListener(this, context));
		dialog = builder.create();
	}

	public final void show() {
		// On API 8 and later, styling waits for the show event, when the dialog's buttons exist.
		// setOnShowListener is absent before API 8, so older devices style the buttons right after
		// show() returns.
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			dialog.setOnShowListener(new ChangelogShowListener(this));
		}
		dialog.show();
		if (android.os.Build.VERSION.SDK_INT < 8) {
			DialogUtils.styleDialogButtons(dialog);
		}
	}
}
