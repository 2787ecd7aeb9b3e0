/*
 * Flips the owner's networkToggle and saves its new state through AppSettings.setNetworkEnabled,
 * but only when FileUtils.isFiiPdfInstalled is true. Otherwise it opens the same confirm dialog as
 * PdfInstallClickListener and leaves the toggle alone.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class PdfToggleClickListener implements View.OnClickListener {
	final LeftMenuPanel2 owner;
	final Activity activity;

	PdfToggleClickListener(LeftMenuPanel2 owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (!FileUtils.isFiiPdfInstalled((Context) this.activity)) {
			DialogUtils.showConfirmActionDialog((Context) this.activity, "FiiPDF", "com.selrara.fiipdf");
		} else {
			// The saved value is read from the toggle after the flip, so the view and the setting
			// stay equal.
			this.owner.networkToggle.setSelected(!this.owner.networkToggle.isSelected());
			AppSettings.setNetworkEnabled(this.owner.networkToggle.isSelected());
		}
	}
}
