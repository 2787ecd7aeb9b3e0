/*
 * Builds a dialog listing the current note's history files, where the user can open one or delete
 * several. FileListAdapter holds the files and the per-row check flags. The title button first
 * switches on selection mode and later toggles select all, while the positive button closes the
 * dialog until selection mode is on and deletes the checked files after that. Fetching the list
 * view and the buttons has to wait until the dialog is shown, which show arranges.
 */
package com.selrara.fiinote.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.HistoryFiles;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

import java.text.NumberFormat;

public final class FileDeleteDialog {

	/**
	 * Sizes are shown in kilobytes with at most one fraction digit; e.g. 1536 bytes gives 1.5.
	 */
	NumberFormat sizeFormat = NumberFormat.getInstance();
	{
		sizeFormat.setMaximumFractionDigits(1);
	}

	final FiiNote activity;

	FileListAdapter adapter;

	AlertDialog dialog;

	TextView countText;

	Button selectAllButton;

	ListView listView;

	public FileDeleteDialog(Context activity) {
		this.activity = (FiiNote) activity;
		adapter = new FileListAdapter(this, this.activity, HistoryFiles.listHistory(AppSettings.currentNote.pageName));

		View title = ViewInflater.inflate4(this.activity, R.layout.dialog_login_title);
		countText = (TextView) title.findViewById(R.id.title);
		countText.setText(R.string.select_files);
		selectAllButton = (Button) title.findViewById(R.id.select_all);
		// The title button starts with the delete label; SelectAllClickListener relabels it once
		// selection mode begins.
		selectAllButton.setText(R.string.delete);
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));

		dialog = (new AlertDialog.Builder(activity)).setAdapter(adapter, new ItemNoopClickListener(this)).setPositiveButton(android.R.string.ok, new OkNoopClickListener(this)).setNegativeButton(android.R.string.cancel, new CancelClickListener3(this)).//
				setCustomTitle(title).setCancelable(true).create();

	}

	final void setupListView() {
		// 对话框显示后才能取得ListView和按钮
		listView = dialog.getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Putting a listener directly on the button replaces the dialog's own click handling, so
		// the dialog stays open after a delete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DeleteClickListener(this));
	}

	@SuppressLint("NewApi")
	public final void show() {
		if (dialog != null) {
			if (Build.VERSION.SDK_INT >= 8) {
				dialog.setOnShowListener(new FileDeleteDialogShowListener(this));
			}
			dialog.show();
			if (Build.VERSION.SDK_INT < 8) {// Android 2.2 以下
				setupListView();
			}
		}
	}

	public final boolean isShowing() {
		return dialog.isShowing();
	}

	public final void dismiss() {
		dialog.dismiss();
	}

}
