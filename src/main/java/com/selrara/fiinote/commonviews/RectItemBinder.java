package com.selrara.fiinote.commonviews;

import android.view.ViewGroup;

/**
 * Fills the chips of a RectTextViewGroup: the chip text comes from getLabel, and bindItem styles
 * the chip and sets its click handling.
 */
public abstract class RectItemBinder {

	public String getLabel(String item) {
		return item;
	}

	public abstract void bindItem(RectangleTextView view, int position, ViewGroup.LayoutParams params);
}
