/*
 * Yes button handler that opens the billing dialog; its third argument is true when the active
 * server host is not the second entry of serverHosts.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

final class UpdateShowClickListener implements View.OnClickListener {
	final UpdateBanner owner;

	UpdateShowClickListener(UpdateBanner updateBanner) {
		owner = updateBanner;
	}

	@Override
	public final void onClick(View v) {
		owner.activity.billingDialog.show6(true, false, !AppSettings.serverHost.equals(AppSettings.serverHosts[1]));
	}
}
