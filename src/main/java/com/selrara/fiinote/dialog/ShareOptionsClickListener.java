/*
 * Opens the share options list. It hides the keyboard, computes a cutoff thirty days back, and
 * shows three labels in a dialog whose picks go to ExportChoiceClickListener. Cancelling that list
 * reopens the ImportDialog through ReopenOnCancelListener.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.util.FileUtils;

import java.util.Calendar;

final class ShareOptionsClickListener implements DialogInterface.OnClickListener {
	final ImportDialog parent;
	final TextView view;
	final FiiNote note;
	final String keyword;

	ShareOptionsClickListener(ImportDialog parent, TextView view,
			FiiNote note, String keyword) {
		this.parent = parent;
		this.view = view;
		this.note = note;
		this.keyword = keyword;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FileUtils.hideKeyboard(view);

		// The same Calendar instance is passed to ExportChoiceClickListener, so option 1 uses
		// exactly the date shown in its label.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -30);
		// Hour, minute and second are zeroed so the cutoff starts at the beginning of that day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		final String optPublic = note.getString(R.string.page_share_opt1);
		// The "%s" placeholder in the second label is replaced by the cutoff date, formatted with
		// AppFormats.dateFormat.
		final String optPublicDate = note.getString(R.string.page_shared_opt2)
				.replace("%s", android.text.format.DateFormat.format(AppFormats.dateFormat, cal.getTime()));
		final String optDetail = note.getString(R.string.page_shared_opt3)
				+ "...";

		// Label order fixes the indexes ExportChoiceClickListener tests: 0 and 1 start a size
		// check, and 2 opens the share page.
		ArrayAdapter<String> opts = new ArrayAdapter<String>(note,
				android.R.layout.select_dialog_item, new String[] {
						optPublic, optPublicDate, optDetail });

		FileUtils.dialogBuilder((Context) note)
				.setTitle(R.string.share)
				.setAdapter(opts, new ExportChoiceClickListener(this, cal))
				.setCancelable(true)
				.setOnCancelListener(new ReopenOnCancelListener(this))
				.setNegativeButton(android.R.string.cancel,
						new DialogCancelClickListener2(this)).show();
	}
}
