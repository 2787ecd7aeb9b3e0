/*
 * When FileUtils.isFiiPdfInstalled returns true, shows a two-item single-choice dialog titled
 * open_pdf_with, and ModeChoiceListener saves the answer; otherwise the click does nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ModeChoiceDialogListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	ModeChoiceDialogListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		if(FileUtils.isFiiPdfInstalled((Context) this.adapter.panel.activity)) {
			String[] items = new String[]{this.adapter.panel.activity.getString(R.string.option_default),
					this.adapter.panel.activity.getString(R.string.app_fiipdf)};
			// The preselected item mirrors the saved setting: listMode true checks item 0 and
			// false checks item 1, the same mapping ModeChoiceListener writes back.
			AlertDialog dialog = FileUtils.dialogBuilder((Context) this.adapter.panel.activity).setTitle(R.string.open_pdf_with).
					setSingleChoiceItems(items, !AppSettings.getInstance(this.adapter.panel.activity).listMode ? 1 : 0,
							new ModeChoiceListener(this)).setCancelable(true).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
}
