package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.RectTextViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A row of chips for tags, shortcuts or symbols. A tap puts the chip's text into the edit target
 * (a tag list field), else into the inline target (the search panel), else into the open note;
 * the last chip of shortcuts and symbols opens their editor (TagItemClickListener).
 */
public final class ArticleTypeViewGroup extends RectTextViewGroup {
	final ArrayList<String> tags = new ArrayList<String>();
	final Context background;
	ActionPanel inlineTarget;
	TextView editTarget;
	/** Symbols are shown as they are; tags and shortcuts by the name after their last "##". */
	boolean plainMode;
	int tagCount;

	public ArticleTypeViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = context;
		setItemBinder(new TagTextAdapter(this));
	}

	private void show(String[] items, boolean plain) {
		plainMode = plain;
		tags.clear();
		tags.addAll(Arrays.asList(items));
		tagCount = items.length;
		clearItems();
		setItems(items);
	}

	/**
	 * Tags for the search and link panel.
	 */
	public final void bind(ActionPanel panel, String[] items) {
		inlineTarget = panel;
		editTarget = null;
		show(items, false);
	}

	/**
	 * Tags for a field that holds a ';'-separated tag list.
	 */
	public final void bind(TextView input, String[] items) {
		inlineTarget = null;
		editTarget = input;
		show(items, false);
	}

	/**
	 * The shortcuts, which go into the open note; the last name is the add chip.
	 */
	public final void updateItems(String[] names) {
		inlineTarget = null;
		editTarget = null;
		show(names, false);
	}

	/**
	 * One chip per symbol, then the chip that edits the symbols.
	 */
	public final void setSymbols(char[] symbols) {
		inlineTarget = null;
		editTarget = null;
		String[] items = new String[symbols.length + 1];
		for (int i = 0; i < symbols.length; i++)
			items[i] = String.valueOf(symbols[i]);
		items[symbols.length] = "+-";
		show(items, true);
	}
}
