/*
 * Feeds a day's rows to a list view from a fixed array of ListEntry cells, one TextView per cell.
 * getView chooses text and colour from what the cell holds: a note entry, an alarm, or neither, in
 * which case cell.type is shown as an hour. All rows share one typeface; after updateTypeface
 * returns true the caller redraws the list.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;

/**
 * The rows of a day: its notes, its archived notes (greyed), then the hours, where an hour with
 * alarms shows them instead. Rows are plain text views in the template's typeface.
 */
final class TaskAdapter extends BaseAdapter {
	private final Context context;
	private final ListEntry[] cells;
	private Typeface typeface;

	TaskAdapter(Context context, ListEntry[] cells, Typeface typeface) {
		this.context = context;
		this.cells = cells;
		this.typeface = typeface;
	}

	/**
	 * True when the typeface changed, so the list has to draw again.
	 */
	final boolean updateTypeface(Typeface typeface) {
		// Compares references, so an equal but separate Typeface instance still counts as a
		// change.
		if (typeface == this.typeface)
			return false;
		this.typeface = typeface;
		return true;
	}

	@Override
	public final int getCount() {
		return cells.length;
	}

	@Override
	public final ListEntry getItem(int position) {
		return cells[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled TextView is reused, and every attribute is set again below because a
		// reused row still carries the text and colour of the cell it showed before.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setPadding((int) (12 * AppSettings.scale), (int) (10 * AppSettings.scale), (int) (12 * AppSettings.scale), (int) (10 * AppSettings.scale));
		row.setSingleLine();
		row.setEllipsize(TextUtils.TruncateAt.END);
		row.setTypeface(typeface);
		// Reset before the branches because a non-archived note sets no colour of its own and
		// would otherwise keep the grey of a recycled row.
		row.setTextColor(ThemePaints.defaultColor);
		ListEntry cell = cells[position];
		// Read on every row, so a change of time format shows on the next redraw.
		boolean use12Hour = AppFormats.get().use12Hour;
		if (cell.entry != null) {
			row.setText(cell.entry.getLabel(true));
			if (NoteStorage.isArchiveFolder(cell.entry.folder))
				row.setTextColor(0xFF999999);
		} else if (cell.alarm != null) {
			String time = FileUtils.formatTime(cell.alarm.hour, cell.alarm.minute, use12Hour);
			// A null memo leaves just the time; otherwise the memo follows after two spaces.
			row.setText(cell.alarm.memo == null ? time : time + "  " + cell.alarm.memo);
			row.setTextColor(AppSettings.accentColor);
		} else {
			// cell.type is passed as the hour, with minute 0.
			row.setText(FileUtils.formatTime(cell.type, 0, use12Hour));
			row.setTextColor(0xFF999999);
		}
		return row;
	}
}
