/*
 * On click, calls showPanel with 0 on the panel container of the host activity type, then opens a
 * confirm dialog for the given app name and package name.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;

final class PdfInstallClickListener implements View.OnClickListener {
	final LeftMenuPanel2 owner;
	final Activity activity;

	PdfInstallClickListener(LeftMenuPanel2 owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Browser, editor and calendar activities keep that container under different fields; any
		// other activity skips this step but still gets the dialog.
		if (this.activity instanceof BrowserActivity) {
			((BrowserActivity) activity).scrollLayout.showPanel(0, false, false, null);
		} else if (this.activity instanceof FiiNote) {
			((FiiNote) this.activity).dataCache.showPanel(0, false, false, null);
		} else if (this.activity instanceof CalendarActivity) {
			((CalendarActivity) this.activity).pageView.showPanel(0, false, false, null);
		}
		DialogUtils.showConfirmActionDialog((Context) this.activity, "FiiPDF", "com.selrara.fiipdf");
	}
}
