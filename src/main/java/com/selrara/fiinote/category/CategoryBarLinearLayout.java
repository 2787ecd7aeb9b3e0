package com.selrara.fiinote.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The sliding pane of the category panel. It takes every touch that its rows leave, so a tap on
 * the pane does not reach the dimmed frame behind it, which closes the panel.
 */
public final class CategoryBarLinearLayout extends LinearLayout {

	public CategoryBarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
}
