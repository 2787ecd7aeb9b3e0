/*
 * Shows a dialog about where notes are stored: an intro, the default path and the current path.
 * The default path is the preference root plus /fiinote/. Its three buttons go to InfoOkListener,
 * InfoNeutralListener and StorageChoiceListener. Each of these holds this listener and reaches the
 * activity through its note field.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.BoldStyleSpan;

final class InfoClickListener implements View.OnClickListener {

	final FiiNote note;

	InfoClickListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onClick(View v) {
		FiiSpannableStringBuilder ssb = new FiiSpannableStringBuilder(note.getString(R.string.storage_info_intro) + "\n\n");
		// Each heading gets its own bold span and is followed by a newline, so the path appears on
		// the next line.
		ssb.append(SpanUtils.createSpanned(note.getString(R.string.default_storage_path), new BoldStyleSpan())).append("\n").append(AppSettings.getPrefs(note).rootPath + "/fiinote/").append("\n");
		ssb.append(SpanUtils.createSpanned(note.getString(R.string.current_storage_path), new BoldStyleSpan())).append("\n").append(StoragePaths.getFiinoteRootPath(note));
		// The dialog is cancelable, so the back key closes it without running any button handler.
		new AlertDialog.Builder(note).setPositiveButton(android.R.string.ok, new InfoOkListener(this)).setNeutralButton(R.string.more_info, new InfoNeutralListener(this)).setNegativeButton(R.string.change_storage, new StorageChoiceListener(this)).setCancelable(true).setTitle(android.R.string.dialog_alert_title).setMessage(ssb).show();
	}
}
