package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.widget.ListView;

/**
 * The list of a PopupList, with the row of the current choice checked; -1 checks none.
 */
public final class PopupListView extends ListView {

	public PopupListView(Context context, int selected) {
		super(context);
		if (selected >= 0) {
			selectItem(selected);
		}
	}

	// Checks the row at index and scrolls it into view.
	public void selectItem(int index) {
		setChoiceMode(CHOICE_MODE_SINGLE);
		setItemChecked(index, true);
		setSelection(index);
	}
}
