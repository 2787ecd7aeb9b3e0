package com.selrara.fiinote.commonviews;

/**
 * Told by a DragSortListView about a dragged row: hasTabContent asks whether the row at position
 * takes the drag, onPageChanged reports the drop (from, to, and whether a row took the drag on
 * the way).
 */
public interface DropListener {
	void onPageChanged(int from, int to, boolean accepted);

	boolean hasTabContent(int position);
}
