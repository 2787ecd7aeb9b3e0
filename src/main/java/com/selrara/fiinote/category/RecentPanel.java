package com.selrara.fiinote.category;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.commonviews.RectangleTextView;
import com.selrara.fiinote.notes.NoteRecord;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The second page of the category panel: a chip for every tag and tag filter of the notes
 * store, by name. The chips are rows of the category list, found by their category key.
 */
final class RecentPanel extends LinearLayout {
	final CategoryFragment owner;

	RecentPanel(Activity host, CategoryFragment fragment) {
		super(host);
		this.owner = fragment;
		setOrientation(VERTICAL);
	}

	final void clear() {
		for (int i = 0; i < getChildCount(); i++)
			owner.rowBuilder.rows.values().remove(getChildAt(i));
		removeAllViews();
	}

	final void setRecords(NoteRecord[] records) {
		ArrayList<String> names = new ArrayList<String>();
		for (NoteRecord record : records)
			if (record.isRecent())
				names.add(record.name);
		String[] sorted = names.toArray(new String[0]);
		Arrays.sort(sorted);
		String prefix = NoteStorage.getNotesStore().getPrefix();
		for (String name : sorted) {
			RectangleTextView chip = new RectangleTextView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (38 * AppSettings.density));
			params.bottomMargin = (int) (4 * AppSettings.density);
			chip.setLayoutParams(params);
			chip.setText(NoteStorage.displayName(getContext(), name));
			String key = prefix + name;
			RowListener listener = new RowListener(owner, key);
			chip.setOnClickListener(listener);
			chip.setOnLongClickListener(listener);
			owner.rowBuilder.rows.put(key, chip);
			addView(chip);
		}
	}
}
