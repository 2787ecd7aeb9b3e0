/*
 * Shows a caller's ArrayList of ListEntry as single-line rows. getView reuses convertView or
 * inflates the platform's simple_list_item_1 layout, then picks the row text in order: the title,
 * the label, the label of the note found by fileName in the store for the entry's folder, and last
 * the bare fileName.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.NoteStorage;

import java.util.ArrayList;

/**
 * Rows of a list of ListEntry: each row shows the entry's title, or its label, or its note's name,
 * or its file name.
 */
public final class ListEntryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The list is the caller's own: clearEntries empties it in place and does not itself call
	 * notifyDataSetChanged.
	 */
	private final ArrayList<ListEntry> entries;

	public ListEntryAdapter(Context context, ArrayList<ListEntry> entries) {
		this.inflater = LayoutInflater.from(context);
		this.entries = entries;
	}

	public void clearEntries() {
		entries.clear();
	}

	public ListEntry getEntry(int position) {
		return entries.get(position);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes when entries before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView)(convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		ListEntry entry = getEntry(position);
		// Entries with no fileName skip the storage lookup, so note stays null and fileName is
		// never reached as a fallback for them.
		NoteEntry note = entry.fileName == null ? null : NoteStorage.findNote(entry.fileName, NoteStorage.storeForPath(entry.folder));
		view.setText(entry.title != null ? entry.title : entry.label != null ? entry.label : note != null ? note.getLabel(true) : entry.fileName);
		return view;
	}
}
