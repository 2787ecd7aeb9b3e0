/*
 * Handles the folder-mode select button: shows a confirmation with the current folder's display
 * path in place of %s, and on OK ConfirmClickListener returns that folder.
 */
package com.selrara.fiinote.file;

import android.view.View;

import com.selrara.fiinote.dialog.DialogUtils;

final class SelectClickListener implements View.OnClickListener {
	final FileDialog dialog;
	SelectClickListener(FileDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		String displayPath = dialog.getDisplayPath(dialog.currentPath);
		DialogUtils.showChoiceDialog(dialog, dialog.titleRes , dialog.message.replace("%s", displayPath == null ? dialog.currentPath : displayPath), android.R.string.ok, new ConfirmClickListener(this));
	}
}
