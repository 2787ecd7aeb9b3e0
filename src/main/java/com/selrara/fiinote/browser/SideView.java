package com.selrara.fiinote.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen's page in the category pager, in place of the bottom panel the other hosts show.
 */
public class SideView extends View {

	public SideView(Context context) {
		this(context, null);
	}

	public SideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
