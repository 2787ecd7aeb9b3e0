/*
 * List adapter for the history file dialog. It keeps the files in a list and a boolean array of
 * check flags that lines up with it index for index. Outside selection mode each row shows a
 * countdown number, inside it a checkbox, and every row also shows the file's modified time and
 * size. Each row gets a FileItemClickListener bound to its position.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

final class FileListAdapter extends BaseAdapter {

	final FileDeleteDialog owner;

	ArrayList<File> files = new ArrayList<File>();

	/**
	 * One flag per file; getSelectedFiles reads files by these indices, so the array must be
	 * replaced whenever the list shrinks.
	 */
	boolean[] checked;

	private LayoutInflater inflater;

	/**
	 * False until the title button is first pressed; it decides whether rows show a checkbox or a
	 * number, and what a row click does.
	 */
	boolean selectionMode;

	public FileListAdapter(FileDeleteDialog dialog, Context context, File[] files) {
		this.owner = dialog;

		for (File file : files) {
			this.files.add(file);
		}
		checked = new boolean[files.length];
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final int getSelectedCount() {
		int count = 0;
		for (boolean c : checked) {
			if (c) {
				count++;
			}
		}
		return count;
	}

	public final File getFile(int pos) {
		// Positions past the end give null instead of an exception.
		return pos >= files.size() ? null : files.get(pos);
	}

	public final File[] getSelectedFiles() {
		// The array is sized by the current check count and filled in list order; e.g. rows 0 and
		// 3 checked give those two files in that order.
		File[] arr = new File[getSelectedCount()];
		int ci = 0;
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				arr[ci++] = files.get(i);
			}
		}
		return arr;
	}

	@Override
	public final int getCount() {
		return files.size();
	}

	@Override
	public final Object getItem(int position) {
		return getFile(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// With no files, no row is built and the given convertView is returned as is.
		if (checked.length == 0) {// 无输出
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_files_item, null);
		}

		TextView info = (TextView) convertView.findViewById(R.id.info_view);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.search_voice_btn);
		checkBox.setChecked(checked[position]);
		checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
		TextView numberText = (TextView) convertView.findViewById(R.id.number_text);
		// Numbers count down from the total; e.g. with 5 files row 0 shows 5 and row 4 shows 1.
		numberText.setText("" + (checked.length - position));
		numberText.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);

		// In file_info, %2 is replaced by the formatted modified time, and in file_size_format, %s
		// is replaced by the size in kilobytes.
		info.setText(owner.activity.getString(R.string.file_info).replace("%2", AppSettings.dateTimeFormat.format(new Date(files.get(position).lastModified()))) + "\n" + owner.activity.getString(R.string.file_size_format).replace("%s", owner.sizeFormat.format(files.get(position).length() / 1024f)));

		// A new listener is set on every bind because recycled row views move between positions.
		convertView.setOnClickListener(new FileItemClickListener(this, position, checkBox));

		return convertView;
	}

}
