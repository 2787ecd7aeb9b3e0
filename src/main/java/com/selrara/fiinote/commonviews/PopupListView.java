package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of a PopupList, with the row of the current choice checked; -1 checks none.
 */
public final class PopupListView extends ListView {

	private final int mSelected;

	public PopupListView(Context context, int selected) {
		super(context);
		mSelected = selected;
		if (selected >= 0) {
			selectItem(selected);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (mSelected >= 0) {
			selectItem(mSelected);
		}
	}

	// Checks the row at index and scrolls it into view.
	public void selectItem(int index) {
		setChoiceMode(CHOICE_MODE_SINGLE);
		setItemChecked(index, true);
		setSelection(index);
	}
}
