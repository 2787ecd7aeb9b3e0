package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

/**
 * A thumbnail of the page bar: the number of the page it opens. Index -1 stands for the last
 * page when that page has a name.
 */
public final class PageThumbView extends TextView {

	private int index;

	public PageThumbView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
	}

	public final void setIndex(int index) {
		this.index = index;
		int number = index == -1 && AppSettings.currentNote != null ? AppSettings.currentNote.body.overlay.count : index + 1;
		setText(String.valueOf(number));
	}

	public final int getIndex() {
		return index;
	}
}
