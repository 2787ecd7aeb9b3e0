/*
 * Handles the Later button: it records the time of the first dismissal without overwriting an
 * earlier one, then hides the banner.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

final class UpdateHideClickListener implements View.OnClickListener {
	final UpdateBanner owner;

	UpdateHideClickListener(UpdateBanner updateBanner) {
		owner = updateBanner;
	}

	@Override
	public final void onClick(View v) {
		// 0 means no dismissal has been recorded yet.
		if (AppSettings.getInstance((Context) null).bannerDismissTime == 0L) {
			AppSettings.setBannerDismissTime(System.currentTimeMillis());
		}
		owner.hide();
	}
}
