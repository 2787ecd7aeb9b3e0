package com.selrara.fiinote.editor;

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
		// Message: intro text, then a bold label with the prefs root path plus /fiinote/, then a
		// bold label with the resolved root path.
		FiiSpannableStringBuilder ssb = new FiiSpannableStringBuilder(note.getString(2131296358) + "\n\n");
		ssb.append(SpanUtils.createSpanned(note.getString(2131296591), new BoldStyleSpan())).append("\n").append(AppSettings.getPrefs(note).rootPath + "/fiinote/").append("\n");
		ssb.append(SpanUtils.createSpanned(note.getString(2131296566), new BoldStyleSpan())).append("\n").append(StoragePaths.getFiinoteRootPath(note));
		// OK cancels, neutral opens more info and negative changes the storage path; the back
		// button can also cancel.
		new AlertDialog.Builder(note).setPositiveButton(android.R.string.ok, new InfoOkListener(this)).setNeutralButton(2131296469, new InfoNeutralListener(this)).setNegativeButton(2131296586, new StorageChoiceListener(this)).setCancelable(true).setTitle(android.R.string.dialog_alert_title).setMessage(ssb).show();
	}
}
