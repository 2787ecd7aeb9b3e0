/*
 * Row click handler for the history file list: in selection mode it flips that row's check flag
 * and checkbox and refreshes the count in the title; otherwise it opens the row's file through
 * HistoryFiles.openNote for the current note.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckBox;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.HistoryFiles;
import com.wallet.univer.R;

import java.io.File;

final class FileItemClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final int position;
	final CheckBox checkBox;

	FileItemClickListener(FileListAdapter adapter, int position, CheckBox checkBox) {
		this.adapter = adapter;
		this.position = position;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.selectionMode) {
			adapter.checked[position] = !adapter.checked[position];
			// The checkbox captured at bind time is set directly, so the row updates without
			// redrawing the list.
			checkBox.setChecked(adapter.checked[position]);
			if (adapter.owner.adapter.selectionMode) {
				// The title shows checked over total; e.g. tapping a third file out of 5 gives 3 /
				// 5.
				adapter.owner.countText.setText(adapter.owner.adapter.getSelectedCount() + " / " + adapter.owner.adapter.getCount());
			} else {
				adapter.owner.countText.setText(R.string.select_files);
			}
		} else {
			File file = adapter.owner.adapter.getFile(position);
			HistoryFiles.openNote(adapter.owner.activity, AppSettings.currentNote, file);
		}
	}

}
